/*
 * Handles the two buttons of the game download prompt for the fixed id 504484: the second sends a
 * pair request with the activity as listener and counts a download stat, and the first opens the
 * detail page in the main screen and counts a detail stat.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.net.URLEncoder;

/**
 * 游戏下载回调
 */
class GameDownloadCallback implements MessageBoxCallback {

    final MessageBoxActivity activity;

    GameDownloadCallback(MessageBoxActivity messageBoxActivity) {
        activity = messageBoxActivity;
    }

    @Override
    public void onSecondButtonClick(boolean isSecond) { // 下载
        StringBuilder params = new StringBuilder();
        // URLEncoder turns the bar into %7C, so the parameter string becomes gid%7C504484.
        params.append("gid").append(URLEncoder.encode("|")).append("504484");
        BrivoViaClientApplication.instance().getRequestManager()
                .sendRequest(RequestFactory.createPairRequest("1", params.toString()), activity);
        StatReporter.getInstance().countStat("btn_down`ggkjdhk`504484`");
    }

    @Override
    public void onFirstButtonClick(boolean isFirst) { // 查看详情
        activity.openMainWithDetailRequest();
        StatReporter.getInstance().countStat("detail_game`ggkjdhk`504484`");
    }
}
