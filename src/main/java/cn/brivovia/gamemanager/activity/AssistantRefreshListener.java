/*
 * Click handler that reloads the assistant activity's data list each time its view is clicked,
 * ignoring the clicked view.
 */
package cn.brivovia.gamemanager.activity;

import android.view.View;

/**
 * 刷新数据列表
 */
class AssistantRefreshListener implements View.OnClickListener {

    final AssistantActivity activity;

    AssistantRefreshListener(AssistantActivity assistantActivity) {
        activity = assistantActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.loadData();
    }
}
