/*
 * Shows the user's download records in a slide-expandable list and keeps each row current from
 * event bus messages. The constructor installs an empty adapter and starts a LoadDownloadsTask in
 * the background, which fills downloadItems and, when there are rows, hands the UI thread an
 * ApplyAdapterTask that swaps in a populated adapter. downloadItems and the adapter hold the same
 * DownloadItem objects, so a lookup by key followed by a field change and notifyDataSetChanged
 * updates the visible row. Each change in row count is broadcast as MY_GAMES_DOWNLOAD_APP_COUNT,
 * which MyGamesPage uses to relabel its download tab.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.expandable.ActionSlideExpandableListView;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.h.download.DownloadAdapter;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.h.download.DownloadViewUpdater;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.DownloadEventData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.ArrayList;
import java.util.Map;

public class DownloadManagerPage extends BaseWebPage implements MessageListener {

    /**
     * Set in initViews and read by the load tasks and by DownloadViewUpdater to find the row views
     * for an item.
     */
    ActionSlideExpandableListView downloadListView;

    /**
     * Replaced once by ApplyAdapterTask after loading; before that it is the empty adapter from
     * initViews, so getCount is 0 and the empty notice shows.
     */
    DownloadAdapter downloadAdapter;

    private View emptyNoticeView;

    /**
     * Keyed by BusinessUtil.combineIdAndKey(gameId, packageName); null until LoadDownloadsTask
     * replaces it with a HashMap built from the loaded list.
     */
    Map downloadItems = null;

    public DownloadManagerPage(Context context) {
        super(context, R.layout.main_my_games_download_manager_page);
        initViews();
    }

    /**
     * Looks up the list and empty notice, registers this page for every download and package event
     * it handles in onMessage, then installs an empty adapter so the list and the empty view work
     * before the background load returns.
     */
    private void initViews() {
        downloadListView = (ActionSlideExpandableListView) findViewById2(R.id.lvDownloaded);
        emptyNoticeView = findViewById2(R.id.tvEmptyListNotice);
        // The empty notice layout holds a tips TextView whose text is set here to the
        // download-manager wording.
        TextView emptyTips = (TextView) emptyNoticeView.findViewById(R.id.tips);
        emptyTips.setText(R.string.mygame_empty_tips_download_manager);

        //setup event listeners
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_PREPARE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_PAUSE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_RESUME, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_CANCEL, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_COMPLETE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_ERROR, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_ICON_DOWNLOADED, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_PENDING, this);
        eventBus.addListener(MessageType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventBus.addListener(MessageType.PACKAGE_INSTALLED, this);
        eventBus.addListener(MessageType.PACKAGE_START_SILENT_INSTALL, this);
        eventBus.addListener(MessageType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventBus.addListener(MessageType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventBus.addListener(MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_RETRY, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_QUEUE,this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_STOP,this);

        // An empty adapter means updateEmptyView and notifyDownloadCount see a count of 0 instead
        // of a null adapter until ApplyAdapterTask installs the loaded one.
        downloadAdapter = new DownloadAdapter(new ArrayList(), LayoutInflater.from(context2), context2);
        downloadListView.setAdapter(downloadAdapter);

        //load downloads asynchronously
        TaskExecutor.runInBackground(new LoadDownloadsTask(this));
    }

    /**
     * Exactly one of the list and the empty notice is visible: the list when the adapter has at
     * least one row, the notice when it has none.
     */
    final void updateEmptyView() {
        if (downloadAdapter.getCount() > 0) {
            downloadListView.setVisibility(View.VISIBLE);
            emptyNoticeView.setVisibility(View.GONE);
        } else {
            downloadListView.setVisibility(View.GONE);
            emptyNoticeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes each event type to the matching DownloadViewUpdater call or handles it here; every
     * branch looks items up in downloadItems by the combined game id and package name key.
     */
    @Override
    public void onMessage(PooledMessage msg) {
        Logger.debug("DownloadManagerPage>>>onReceiveMessage>>>" + msg.type);
        MessageType type = msg.type;
        // State-change events go to updateFromDownloadEntry with the whole message, which uses the
        // map and adapter to refresh the affected row.
        if (type == MessageType.DOWNLOAD_EVENT_PAUSE ||
                type == MessageType.DOWNLOAD_EVENT_COMPLETE ||
                type == MessageType.DOWNLOAD_EVENT_ERROR ||
                type == MessageType.PACKAGE_START_EXTRACTING_DATA_PACKAGE ||
                type == MessageType.DOWNLOAD_EVENT_PENDING  ||
                type == MessageType.DOWNLOAD_EVENT_QUEUE ||
                type == MessageType.DOWNLOAD_EVENT_STOP  ||
                type == MessageType.DOWNLOAD_EVENT_PREPARE) {

            DownloadViewUpdater.updateFromDownloadEntry(msg, downloadItems, downloadAdapter, downloadListView, context2);

        } else if (type == MessageType.DOWNLOAD_EVENT_CANCEL || type == MessageType.DELETE_DOWNLOAD_RECORD_COMPLETE) {
            // Cancelling a download and finishing a record delete both take the row out of the map
            // and the adapter.
            DownloadViewUpdater.removeDownloadItem(msg, downloadItems, downloadAdapter);
            downloadListView.a();
            // Both events remove the row, re-send the tab count and refresh the list and the
            // empty view.
            notifyDownloadCount();
            updateEmptyView();

        } else if (type == MessageType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH || type == MessageType.DOWNLOAD_EVENT_RESUME || type == MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE) {

            // These events carry a DownloadEventData in msg.obj rather than a record, so they use
            // the event-data variant of the updater.
            DownloadViewUpdater.updateFromEventData((DownloadEventData) msg.obj, downloadItems, downloadAdapter, downloadListView, context2);

        } else {

            switch (type) {
                // A new task reuses an existing row with the same key or inserts a fresh one at
                // the top, then refreshes the list and the empty notice because the count may have
                // gone from 0 to 1.
                case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
                    DownloadRecord downloadRecord = (DownloadRecord) msg.obj;
                    DownloadItem item = (DownloadItem) downloadItems.get(BusinessUtil.combineIdAndKey(downloadRecord.gameId, downloadRecord.packageName));
                    getOrCreateItem(downloadRecord, item);
                    downloadAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    Logger.info("new download taask: " + downloadRecord.packageName + "," + downloadRecord.gameName);
                    break;
                // The installed game details arrive inside a Bundle under the installed_game_info
                // key.
                case PACKAGE_INSTALLED:
                    Bundle bun = (Bundle) msg.obj;
                    InstalledGameInfo installInfo = bun.getParcelable("installed_game_info");
                    DownloadViewUpdater.updateFromInstalledGame(installInfo, downloadItems, downloadAdapter, downloadListView,context2);
                    break;
                // Resets the row after an install or extraction ends: not launchable, retryCount
                // set to 3 and progress back to 0; a record with no row is ignored.
                case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE:
                    DownloadRecord record = (DownloadRecord) msg.obj;
                    String key = BusinessUtil.combineIdAndKey(record.gameId, record.packageName);
                    DownloadItem currentItem = (DownloadItem) downloadItems.get(key);
                    if (currentItem != null) {
                        currentItem.launchable = false;
                        currentItem.record.retryCount = 3;
                        currentItem.progress = 0;
                        downloadAdapter.notifyDataSetChanged();
                    }
                    break;

                // Extraction progress arrives as a Bundle and is applied by updateProgress.
                case PACKAGE_EXTRACTING_DATA_PACKAGE:
                    bun = (Bundle) msg.obj;
                    DownloadViewUpdater.updateProgress(bun, downloadItems, downloadAdapter, downloadListView,context2);
                    break;

                // Marks the row as not launchable and sets retryCount to 5 while the silent
                // install runs; records without a row are skipped.
                case PACKAGE_START_SILENT_INSTALL:
                    DownloadRecord dr = (DownloadRecord) msg.obj;
                    key = BusinessUtil.combineIdAndKey(dr.gameId, dr.packageName);
                    DownloadItem toUpdate = (DownloadItem) downloadItems.get(key);
                    if (toUpdate != null) {
                        toUpdate.launchable = false;
                        toUpdate.record.retryCount = 5;
                        downloadAdapter.notifyDataSetChanged();
                    }
                    break;

                // Makes sure a row exists for the record, creating and inserting one if needed, so
                // the icon path can be stored on it.
                case DOWNLOAD_EVENT_ICON_DOWNLOADED:
                    downloadRecord = (DownloadRecord) msg.obj;
                    item = (DownloadItem) downloadItems.get(BusinessUtil.combineIdAndKey(downloadRecord.gameId, downloadRecord.packageName));
                    item = getOrCreateItem(downloadRecord, item);
                    // The local path is copied and the list redrawn only when a view holder for
                    // the item is found by findViewHolder.
                    cn.brivovia.gamemanager.biz.h.download.DownloadViewHolder view = DownloadViewUpdater.findViewHolder(item, downloadAdapter, downloadListView);
                    if (view != null) {
                        item.record.localPath = downloadRecord.localPath;
                        downloadAdapter.notifyDataSetChanged();
                    }
                    // Runs whether or not a view holder was found, since getOrCreateItem may have
                    // just added the first row.
                    updateEmptyView();
                    break;

                case DOWNLOAD_EVENT_RETRY:
                    bun = (Bundle) msg.obj;
                    // Retry details arrive as a Bundle and are applied by updateFromBundle.
                    DownloadViewUpdater.updateFromBundle(bun, downloadItems, downloadAdapter, downloadListView,context2);
                    break;
            }

        }
    }

    @Override
    public void resetScroll() {
        super.resetScroll();
        downloadListView.setSelection(0);
    }

    /**
     * Returns the given item when present, filling in its record only if it has none; otherwise
     * wraps the record in a new DownloadItem, inserts it at adapter position 0, broadcasts the new
     * count and stores it in downloadItems under the same combined key, so later events find the
     * same object.
     */
    private DownloadItem getOrCreateItem(DownloadRecord downloadRecord, DownloadItem item) {
        if (item != null) {
            if (item.record == null) {
                item.record = downloadRecord;
            }
        } else {
            item = new DownloadItem(downloadRecord);
            downloadAdapter.insertItem(0, item);
            notifyDownloadCount();
            downloadItems.put(BusinessUtil.combineIdAndKey(downloadRecord.gameId, downloadRecord.packageName), item);
        }

        return item;
    }

    /**
     * Broadcasts the adapter's current row count under MY_GAMES_DOWNLOAD_APP_COUNT, the message
     * MyGamesPage listens for to relabel the download tab.
     */
    final void notifyDownloadCount() {
        eventBus.sendMessageArg1(MessageType.MY_GAMES_DOWNLOAD_APP_COUNT, downloadAdapter.getCount(), 3);
    }

    /**
     * Called by MyGamesPage when the pager changes tabs; it forwards to the list view's a method.
     */
    public void initDependencies() {
        downloadListView.a();
    }
}
