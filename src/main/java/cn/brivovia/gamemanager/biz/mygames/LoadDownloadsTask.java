/*
 * Runs off the UI thread to load the download list for a DownloadManagerPage. It builds the items
 * from the page's current map, replaces that map with one keyed by combined game id and package
 * name, and broadcasts the count. It then posts ApplyAdapterTask to the UI thread when any items
 * loaded, or RefreshEmptyViewTask when none did.
 */
package cn.brivovia.gamemanager.biz.mygames;

import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.download.GameDownloadHelper;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.HashMap;
import java.util.List;

class LoadDownloadsTask implements Runnable {

    final DownloadManagerPage page;

    LoadDownloadsTask(DownloadManagerPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        //all download items
        List<DownloadItem> items = GameDownloadHelper.buildDownloadList(page.downloadItems);
        // A new map replaces the old one, so each loaded item is found under
        // combineIdAndKey(gameId, packageName) by later events.
        page.downloadItems = new HashMap<String, DownloadItem>();
        for (DownloadItem item : items) {
            page.downloadItems.put(BusinessUtil.combineIdAndKey(item.record.gameId, item.record.packageName), item);
        }
        page.eventBus.sendMessageArg1(MessageType.MY_GAMES_DOWNLOAD_APP_COUNT, items.size(), 3);
        // Adapter changes must happen on the UI thread; with no items, only the empty notice needs
        // refreshing.
        if (items.size() > 0) {
            TaskExecutor.runOnUiThread(new ApplyAdapterTask(this, items));
        } else {
            TaskExecutor.runOnUiThread(new RefreshEmptyViewTask(this));
        }
    }

}
