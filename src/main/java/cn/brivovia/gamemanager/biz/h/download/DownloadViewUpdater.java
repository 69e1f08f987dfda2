/*
 * Applies download events to a map of DownloadItems keyed by game id and package name, then
 * redraws the matching row if it is on screen. Four entry points pass their source to updateItem:
 * an installed game, a record message, a reconnect Bundle or a progress event. updateItem patches
 * the item's record before looking for a view, so the stored state changes even when the row is
 * off screen. updateProgress handles extraction percent, and removeDownloadItem and cancelDownload
 * change the map and adapter. Every path that finds a visible row re-renders or adjusts it and
 * then calls notifyDataSetChanged.
 */
package cn.brivovia.gamemanager.biz.h.download;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import cn.brivovia.gamemanager.biz.main.common.GameItemViewHelper;
import cn.brivovia.gamemanager.biz.main.gamegrid.GameDownloadAdapter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadEventData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.Map;

public class DownloadViewUpdater {

    /**
     * An installed game forces the item into the completed state; a null game returns false
     * without any change.
     */
    public static boolean updateFromInstalledGame(InstalledGameInfo gameInfo, Map<String, DownloadItem> downloadItemMap,
                                                  BaseGameAdapter gameAdapter, AbsListView listView,
                                                  Context context) {
        if (gameInfo == null) {
            return false;
        }
        return updateItem(gameInfo, downloadItemMap, gameAdapter, listView, context, gameInfo.gameId,
                gameInfo.packageName);
    }

    public static boolean updateFromDownloadEntry(PooledMessage poolMsg,
                                                  Map<String, DownloadItem> downloadItemMap,
                                                  BaseGameAdapter gameAdapter, AbsListView listView,
                                                  Context context) {
        if (poolMsg == null) {
            return false;
        }
        // The message object must be a DownloadRecord, or the cast throws ClassCastException.
        DownloadRecord record = (DownloadRecord) poolMsg.obj;
        return updateItem(record, downloadItemMap, gameAdapter, listView, context, record.gameId, record.packageName);
    }

    public static boolean updateFromBundle(Bundle bundle,
                                           Map<String, DownloadItem> downloadItemMap,
                                           BaseGameAdapter gameAdapter,
                                           AbsListView listView,
                                           Context context) {
        if (bundle == null) {
            return false;
        }
        // The Bundle must carry the "gameId" and "pkgName" keys; a missing gameId reads as 0 and
        // won't match a real key.
        return updateItem(bundle, downloadItemMap, gameAdapter, listView, context, bundle.getInt("gameId"), bundle.getString("pkgName"));
    }

    public static boolean updateFromEventData(DownloadEventData data,
                                              Map<String, DownloadItem> downloadItemMap,
                                              BaseGameAdapter gameAdapter,
                                              AbsListView listView,
                                              Context context) {
        if (data == null) {
            return false;
        }
        // data.record is read for the key, so it must not be null.
        return updateItem(data, downloadItemMap, gameAdapter, listView, context, data.record.gameId,
                data.record.packageName);
    }


    /**
     * Returns true only when the item exists and its row is visible; a missing item or record
     * returns false with nothing changed.
     */
    public static boolean updateItem(Object object,
                                     Map<String, DownloadItem> downloadItemMap,
                                     BaseGameAdapter gameAdapter,
                                     AbsListView listView,
                                     Context context,
                                     int gameId,
                                     String pkgName) {
        boolean isDownloadEntry = object instanceof DownloadRecord;
        boolean isBundle = object instanceof Bundle;
        boolean isInstalledGame = object instanceof InstalledGameInfo;
        boolean isEventDataObj = object instanceof DownloadEventData;
        // The key must be built the same way as when the map was filled, or the lookup misses.
        String key = BusinessUtil.combineIdAndKey(gameId, pkgName);
        DownloadItem item = downloadItemMap.get(key);
        if (item == null || item.record == null) return false;

        if (isBundle) {
            item.extras = (Bundle) object;
            // Code 300 makes the renderer show a reconnect attempt, reading the count from the
            // Bundle stored here as extras.
            item.record.progress = 300;
        } else if (isDownloadEntry) {
            DownloadRecord record = (DownloadRecord) object;
            item.record.retryCount = record.retryCount;
            item.record.progress = record.progress;
            item.record.extraInfo = record.extraInfo;
        } else if (isInstalledGame) {
            // retryCount 3 with progress 100 renders as completed with the install button.
            item.record.retryCount = 3;
            item.record.progress = 100;
        } else if (isEventDataObj) {
            DownloadEventData eventData = (DownloadEventData) object;
            item.record.retryCount = eventData.record.retryCount;
            item.record.progress = eventData.record.progress;
            item.record.downloadedSize = eventData.downloadedSize;
            item.record.fileSize = eventData.fileSize;
            // The position field is reused to hold the download speed, which is later passed to
            // renderState as downloadSpeed.
            item.position = eventData.downloadSpeed;
        }
        DownloadViewHolder holder = findViewHolder(item, gameAdapter, listView);
        if (holder != null) {
            if (isEventDataObj) {
                DownloadEventData eventData = (DownloadEventData) object;
                double percent = 0;
                // A zero or unknown file size leaves the percent at 0 instead of dividing by it;
                // the int cast drops the fraction for the bar.
                if (eventData.fileSize > 0) {
                    percent = JsonUtils.getPercent(eventData.downloadedSize, eventData.fileSize);
                }
                // Only progress events move the bar and percent text; other sources keep whatever
                // the row showed.
                holder.progressBar.setProgress((int) percent);
                if (holder.progressText != null) {
                    holder.progressText.setText(JsonUtils.formatPercent(percent));
                }
            }
            // The mode depends only on the adapter's type.
            int mode = DownloadStateRenderer.MODE_LIST;
            if (gameAdapter instanceof GameDownloadAdapter) {
                mode = DownloadStateRenderer.MODE_GRID;
            }
            // The renderer receives the item's stored record, so earlier updates that were made
            // while the row was off screen are drawn too.
            DownloadStateRenderer.getInstance(context).renderState(holder, item.record, item.extras, item.position, mode);
            gameAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public static boolean updateProgress(Bundle bundle,
                                         Map<String, DownloadItem> downloadItemMap,
                                         BaseGameAdapter gameAdapter,
                                         AbsListView listView,
                                         Context context) {
        if (bundle == null) return false;
        // The Bundle must hold a "download_record" parcel; a missing one is dereferenced at the
        // next line.
        DownloadRecord record = bundle.getParcelable("download_record");
        int progress = bundle.getInt("progress");
        String key = BusinessUtil.combineIdAndKey(record.gameId, record.packageName);
        DownloadItem downloadItem = downloadItemMap.get(key);
        if (downloadItem == null) return false;
        // The parcel's record replaces the stored one, and retryCount 6 selects the extracting
        // state in the renderer.
        downloadItem.record = record;
        downloadItem.record.retryCount = 6;
        downloadItem.progress = progress;
        DownloadViewHolder holder = findViewHolder(downloadItem, gameAdapter, listView);
        if (holder == null) return false;
        // Both views are required; rendering runs first, and the bar and text are set after, so
        // e.g. 42 shows as "42%".
        if (holder.progressText != null && holder.progressBar != null) {
            int mode = DownloadStateRenderer.MODE_LIST;
            if (gameAdapter instanceof GameDownloadAdapter) {
                mode = DownloadStateRenderer.MODE_GRID;
            }
            DownloadStateRenderer.getInstance(context).renderState(holder, downloadItem.record, downloadItem.extras, downloadItem.position, mode);
            holder.progressBar.setProgress(progress);
            holder.progressText.setText(progress + "%");
            gameAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * poolMsg is not checked for null; the item is removed from the adapter only for a
     * DownloadAdapter but always from the map, and it returns true whenever the key was found.
     */
    public static boolean removeDownloadItem(PooledMessage poolMsg,
                                             Map<String, DownloadItem> downloadItemMap,
                                             BaseGameAdapter gameAdapter) {
        DownloadRecord downloadRecord = (DownloadRecord) poolMsg.obj;
        String key = BusinessUtil.combineIdAndKey(downloadRecord.gameId, downloadRecord.packageName);
        DownloadItem item = downloadItemMap.get(key);
        if (item != null) {

            if (gameAdapter instanceof DownloadAdapter) {
                ((DownloadAdapter) gameAdapter).removeItem(item);
            }

            downloadItemMap.remove(key);
            gameAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public static boolean cancelDownload(PooledMessage poolMsg, Map<String, DownloadItem> downloadItemMap, BaseGameAdapter gameAdapter, AbsListView listView) {
        DownloadRecord downloadRecord = (DownloadRecord) poolMsg.obj;
        String key = BusinessUtil.combineIdAndKey(downloadRecord.gameId, downloadRecord.packageName);
        DownloadItem item = downloadItemMap.get(key);
        if (item != null) {
            // Resets the record to progress 100, retryCount -1 and no downloaded bytes, which the
            // renderer shows as the fresh-download state.
            item.record.progress = 100;
            item.record.retryCount = -1;
            item.record.downloadedSize = 0;
            // The reset is kept even when the row is off screen; true is returned only if the row
            // is visible.
            DownloadViewHolder holder = findViewHolder(item, gameAdapter, listView);
            if (holder != null) {
                // Grid cells and list rows get different helper calls; no renderState call is made
                // here.
                if (gameAdapter instanceof GameDownloadAdapter) {
                    GameItemViewHelper.swapVisibility(holder.speedText, holder.progressBar);
                } else {
                    GameItemViewHelper.setGameTypeState(holder.removeView, 1);
                }

                gameAdapter.notifyDataSetChanged();
                Logger.debug("cancelDownloadForHomePage");
                return true;
            }
        }
        return false;
    }


    /**
     * Finds the item by indexOf in the adapter's list; any adapter that is not a
     * GameDownloadAdapter is cast to DownloadAdapter, so other adapter types throw
     * ClassCastException.
     */
    public static DownloadViewHolder findViewHolder(DownloadItem downloadItem, BaseGameAdapter gameAdapter, AbsListView listView) {
        int itemPosition;
        if (gameAdapter instanceof GameDownloadAdapter) {
            itemPosition = ((GameDownloadAdapter) gameAdapter).getItems().indexOf(downloadItem);
        } else {
            itemPosition = ((DownloadAdapter) gameAdapter).getItems().indexOf(downloadItem);
        }
        int startPosition = listView.getFirstVisiblePosition();
        int endPosition = listView.getLastVisiblePosition();
        // An absent item gives -1, which is below any first visible position, so null is returned.
        if (itemPosition >= startPosition && itemPosition <= endPosition) {
            // Children are counted from the first visible row; e.g. item 12 with first visible 10
            // is child 2, whose tag must be a DownloadViewHolder.
            View itemView = listView.getChildAt(itemPosition - startPosition);
            DownloadViewHolder holder = (DownloadViewHolder) itemView.getTag();
            return holder;
        }
        return null;
    }
}
