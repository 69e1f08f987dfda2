/*
 * Click handler that hides the assistant activity's menu on any click, holding only the activity
 * reference.
 */
package cn.brivovia.gamemanager.activity;

import android.view.View;

/**
 * 点击后关闭菜单
 */
class AssistantDismissListener implements View.OnClickListener {

    final AssistantActivity activity;

    AssistantDismissListener(AssistantActivity assistantActivity) {
        activity = assistantActivity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMenu();
    }
}
