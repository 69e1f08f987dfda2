/*
 * Exit dialog handler: the first button ends the process, first stopping download tasks when the
 * box is unchecked; the second button has no action.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.base.ui.DialogButtonListener;
import cn.brivovia.gamemanager.module.download.DownloadTasks;

class ExitConfirmListener implements DialogButtonListener {
    final MainActivity activity;

    ExitConfirmListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public void onFirstButtonClick(boolean isCheck) {
        // A checked box skips stopTasks, so killProcess runs without it.
        if (!isCheck) {
            DownloadTasks.stopTasks(true, false);
        }
        this.activity.killProcess();
    }

    @Override
    public void onSecondButtonClick(boolean isCheck) {
    }
}
