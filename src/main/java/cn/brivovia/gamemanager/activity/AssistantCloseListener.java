/*
 * Click handler for the navigation list's close control; each click asks the assistant activity to
 * hide its menu.
 */
package cn.brivovia.gamemanager.activity;

import android.view.View;

/**
 * 导航列表关闭
 */
class AssistantCloseListener implements View.OnClickListener {

    final AssistantActivity activity;

    AssistantCloseListener(AssistantActivity assistantActivity) {
        activity = assistantActivity;
    }

    @Override
    public void onClick(View view) {
        activity.hideMenu();
    }
}
