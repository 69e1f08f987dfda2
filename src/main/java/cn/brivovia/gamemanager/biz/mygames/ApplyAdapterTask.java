/*
 * Runs on the UI thread after LoadDownloadsTask finishes, replacing the page's placeholder adapter
 * with one built from the loaded items, then showing or hiding the empty notice and broadcasting
 * the download count again.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.view.LayoutInflater;

import cn.brivovia.gamemanager.biz.h.download.DownloadAdapter;

import java.util.List;

class ApplyAdapterTask implements Runnable {

    final LoadDownloadsTask task;

    final List items;

    ApplyAdapterTask(LoadDownloadsTask task, List items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void run() {
        task.page.downloadAdapter = new DownloadAdapter(items, LayoutInflater.from(task.page.context2), task.page.context2);
        task.page.downloadListView.setAdapter(task.page.downloadAdapter);
        task.page.updateEmptyView();
        task.page.notifyDownloadCount();
    }
}
