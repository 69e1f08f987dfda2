/*
 * Forwards a cancel of the task's progress dialog to DownloadTask.onCancelled, which marks the
 * task cancelled.
 */
package cn.brivovia.gamemanager.biz.directurl;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    DownloadCancelListener(DownloadTask downloadtask) {
        downloadTask = downloadtask;

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        downloadTask.onCancelled();
    }

    final DownloadTask downloadTask;
}
