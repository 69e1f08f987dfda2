/*
 * Posts the task's "already downloading" toast, carrying the recorded game name, to the UI thread.
 */
package cn.brivovia.gamemanager.biz.directurl;

class DownloadingToastRunnable implements Runnable {
    DownloadingToastRunnable(DownloadTask downloadtask, String s) {
        task = downloadtask;

        gameName = s;
    }

    @Override
    public void run() {
        task.showDownloadingToast(gameName);
    }

    final DownloadTask task;

    final String gameName;
}
