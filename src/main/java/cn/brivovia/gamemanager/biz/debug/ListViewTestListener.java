/*
 * On click, asks the owning test page's event bus to switch to the ListView test page. It sends a
 * SWITCH_PAGE message whose MessagePair carries that page id and null, with 3 as the extra
 * argument.
 */
package cn.brivovia.gamemanager.biz.debug;

import android.view.View;

import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * 测试 ListView 的 具体 页面 跳转
 */
class ListViewTestListener implements View.OnClickListener {
    final TestSettingsPage owner;
    ListViewTestListener(TestSettingsPage page) {
        owner = page;
    }
    @Override
    public void onClick(View view) {
        owner.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_TEST_LISTVIEW, null), 3);
    }

}
