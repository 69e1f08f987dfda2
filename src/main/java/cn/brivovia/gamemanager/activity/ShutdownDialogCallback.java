/*
 * Handles the assistant close prompt: confirming counts a stat with the referer, saves
 * pref_show_assistant as false and hides the menu; the other button does nothing.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.biz.n.StatReporter;

/**
 * 关闭助手对话框响应
 */
class ShutdownDialogCallback implements MessageBoxCallback {

    final AssistantActivity activity;

    ShutdownDialogCallback(AssistantActivity assistantActivity) {
        activity = assistantActivity;
    }

    @Override
    public void onSecondButtonClick(boolean isSecond) {
        StatReporter.getInstance().countStat("btn_shutdownsa`glzs`" + activity.referer + "`");
        // Committed before the menu is hidden, so the setting is stored even if the activity
        // closes next.
        BrivoViaClientApplication.instance().getPreferences().edit()
                .putBoolean("pref_show_assistant", false).commit();
        activity.hideMenu();
    }

    @Override
    public void onFirstButtonClick(boolean isFirst) {
    }
}
