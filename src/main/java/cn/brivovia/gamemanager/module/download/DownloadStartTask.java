/*
 * Executor job that newTask queues when synchronize is false. It calls task.start with the resume
 * flag and the flag that decides whether a speed updater is created.
 */
package cn.brivovia.gamemanager.module.download;

class DownloadStartTask implements Runnable {
    final DownloadManager manager;
    final DownloadTask task;
    final boolean loadCfg;
    final boolean silent;

    DownloadStartTask(DownloadManager mgr, DownloadTask t, boolean inPlaceResume, boolean disableMultiConn) {
        manager = mgr;
        task = t;
        loadCfg = inPlaceResume;
        silent = disableMultiConn;
    }

    @Override
    public void run() {
        task.start(loadCfg, silent);
    }
}
