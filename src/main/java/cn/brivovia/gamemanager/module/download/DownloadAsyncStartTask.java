/*
 * Executor job queued by startAsync. It starts the task with its resume flag and always passes
 * true for the speed-updater flag.
 */
package cn.brivovia.gamemanager.module.download;

class DownloadAsyncStartTask implements Runnable {
    final DownloadTask task;
    final boolean loadCfg;

    DownloadAsyncStartTask(DownloadTask t, boolean inPlaceResume) {
        task = t;
        loadCfg = inPlaceResume;
    }

    @Override
    public void run() {
        task.start(loadCfg, true);
    }
}
