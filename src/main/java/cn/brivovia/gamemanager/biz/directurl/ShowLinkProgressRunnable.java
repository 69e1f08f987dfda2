/*
 * Posted to the UI thread to show the task's "linking download resource" progress dialog.
 */
package cn.brivovia.gamemanager.biz.directurl;

class ShowLinkProgressRunnable implements Runnable {
    ShowLinkProgressRunnable(DownloadTask downloadtask) {
        downloadTask = downloadtask;

    }

    @Override
    public void run() {
        downloadTask.showLinkProgress();
    }

    final DownloadTask downloadTask;
}
