/*
 * Click handler that opens the assistant activity's close dialog on any click of its view, keeping
 * no state of its own.
 */
package cn.brivovia.gamemanager.activity;

import android.view.View;

/**
 * 关闭按钮响应
 */
class AssistantActionListener implements View.OnClickListener {

    final AssistantActivity activity;

    AssistantActionListener(AssistantActivity assistantActivity) {
        this.activity = assistantActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showCloseDialog();
    }
}
