/*
 * Runnable that runs the task's record lookup and request step when TaskExecutor executes it.
 */
package cn.brivovia.gamemanager.biz.directurl;

class QueryDownloadRunnable implements Runnable {
    QueryDownloadRunnable(DownloadTask downloadtask) {
        downloadTask = downloadtask;

    }

    @Override
    public void run() {
        downloadTask.queryAndDownload();
    }

    final DownloadTask downloadTask;
}
