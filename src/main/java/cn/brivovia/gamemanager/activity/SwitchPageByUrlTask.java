/*
 * Runnable that waits half a second, then posts a SWITCH_PAGE message with arg1 set to 3 through
 * the activity's event bus, pairing the URL with a page id chosen from that URL.
 */
package cn.brivovia.gamemanager.activity;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.constant.PageId;

/**
 * switch page by a URL
 *
 */
class SwitchPageByUrlTask implements Runnable {

    final MainActivity activity;
    final String url;

    SwitchPageByUrlTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            // An interrupt only prints its stack trace, and the switch still happens.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject param = BusinessUtil.parseUrlParams(url);
        // This substring test runs before the parsed params are checked, so a URL containing
        // pageType=fullscreen, even pageType=fullscreenX, opens the fullscreen remote page.
        if (url.contains("pageType=fullscreen")) {
            activity.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_FULLSCREEN_REMOTE, url), 3);
        } else {
            // A pageType of remote picks the remote page; a null parse, a missing key or another
            // value such as local falls back to the forum page.
            if (null != param && param.has("pageType") && "remote".equals(param.optString("pageType"))) {
                activity.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_REMOTE, url), 3);
            } else {
                activity.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_FORUM, url), 3);
            }
        }
    }
}
