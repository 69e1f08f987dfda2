/*
 * Posted to the UI thread by LoadDownloadsTask when no downloads load, so the empty notice shows.
 */
package cn.brivovia.gamemanager.biz.mygames;

class RefreshEmptyViewTask implements Runnable{
    final LoadDownloadsTask task;

    RefreshEmptyViewTask(LoadDownloadsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.page.updateEmptyView();
    }

}
