/*
 * Dismiss callback for the task's progress dialog: before the dialog closes it marks the task
 * cancelled, and it always lets the dialog close.
 */
package cn.brivovia.gamemanager.biz.directurl;

import cn.brivovia.gamemanager.biz.base.ui.DismissCallback;
import cn.brivovia.gamemanager.biz.base.ui.SingleButtonDialog;

class DownloadDialogCallback implements DismissCallback {
    DownloadDialogCallback(DownloadTask downloadtask) {
        downloadTask = downloadtask;

    }

    @Override
    public boolean shouldDismiss(SingleButtonDialog singleButtonDialog) {
        downloadTask.markCancelled();
        return true;
    }

    final DownloadTask downloadTask;
}
