/*
 * Routes download and package messages to the list rows they concern. The payload in msg.obj
 * depends on msg.type. Rows are found in dataHashMap under BusinessUtil.combineIdAndKey of a game
 * id and package name, and after a row changes the adapter is notified so the list redraws.
 * Status, progress and retry events are handed to DownloadViewUpdater, while install, uninstall,
 * state-clearing, silent-install and follow events edit the DownloadItem here. Types not listed
 * are ignored.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;

import cn.brivovia.gamemanager.biz.h.download.BaseGameAdapter;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.h.download.DownloadViewUpdater;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadEventData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.Map;

import org.json.JSONObject;

public class DownloadEventDispatcher {
	public static void dispatchDownloadEvent(PooledMessage msg, Map dataHashMap, BaseGameAdapter adapter, AbsListView listView, Context context) {
        if (msg.type == MessageType.DOWNLOAD_EVENT_PAUSE
                || msg.type == MessageType.DOWNLOAD_EVENT_COMPLETE
                || msg.type == MessageType.DOWNLOAD_EVENT_ERROR
                || msg.type == MessageType.PACKAGE_START_EXTRACTING_DATA_PACKAGE
                || msg.type == MessageType.DOWNLOAD_EVENT_PENDING
                || msg.type == MessageType.DOWNLOAD_EVENT_QUEUE
                || msg.type == MessageType.DOWNLOAD_EVENT_STOP
                || msg.type == MessageType.DOWNLOAD_EVENT_PREPARE) {
            // These types are handed on with the whole message, and DownloadViewUpdater reads the
            // payload itself.
            DownloadViewUpdater.updateFromDownloadEntry(msg, dataHashMap, adapter, listView, context);
        } else if (msg.type == MessageType.DOWNLOAD_EVENT_CANCEL || msg.type == MessageType.DELETE_DOWNLOAD_RECORD_COMPLETE) {
            // Cancel and record deletion share one path, and the adapter is refreshed here after
            // cancelDownload returns.
            DownloadViewUpdater.cancelDownload(msg, dataHashMap, adapter, listView);
            adapter.notifyDataSetChanged();
        } else if (msg.type == MessageType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH
                || msg.type == MessageType.DOWNLOAD_EVENT_RESUME
                || msg.type == MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE) {
            // These three types carry DownloadEventData; any other payload would throw
            // ClassCastException at this cast.
            DownloadEventData data = (DownloadEventData) msg.obj;
            DownloadViewUpdater.updateFromEventData(data, dataHashMap, adapter, listView, context);
        } else if (msg.type == MessageType.DOWNLOAD_EVENT_RETRY) {
			// A retry carries a Bundle instead.
			Bundle bundle = (Bundle) msg.obj;
			DownloadViewUpdater.updateFromBundle(bundle, dataHashMap, adapter, listView, context);
		} else if (msg.type == MessageType.PACKAGE_INSTALLED) {
            Logger.debug("qqqq>>>PACKAGE_INSTALLED>>>");
            Bundle removeBundle = (Bundle) msg.obj;
            // The info travels in the Bundle under "installed_game_info"; if it is absent, nothing
            // changes.
            InstalledGameInfo info = removeBundle.getParcelable("installed_game_info");
            if (info != null) {
                DownloadItem item = (DownloadItem) dataHashMap.get(BusinessUtil.combineIdAndKey(info.gameId, info.packageName));
                Logger.debug("qqqq>>>PACKAGE_INSTALLED>>>" + BusinessUtil.combineIdAndKey(info.gameId, info.packageName));
                // Games not shown in this list have no row and are skipped.
                if (item != null) {
                    item.launchable = true;
                    adapter.notifyDataSetChanged();
                    Logger.debug("qqqq>>>PACKAGE_INSTALLED>>>end");
                }
            }
        } else if (msg.type == MessageType.PACKAGE_UNINSTALLED) {
            Logger.debug("qqqq>>>PACKAGE_UNINSTALLED>>>");
            // Unlike PACKAGE_INSTALLED, the info is the payload itself and is not wrapped in a
            // Bundle.
            InstalledGameInfo info = (InstalledGameInfo) msg.obj;
            String key = BusinessUtil.combineIdAndKey(info.gameId, info.packageName);
            Logger.debug("qqqq>>>PACKAGE_UNINSTALLED>>>" + key);
            DownloadItem installedGameItem = (DownloadItem) dataHashMap.get(key);
            if (installedGameItem != null) {
                installedGameItem.launchable = false;
                adapter.notifyDataSetChanged();
                Logger.debug("qqqq>>>PACKAGE_UNINSTALLED>>>end");
            }
        } else if (msg.type == MessageType.PACKAGE_EXTRACTING_DATA_PACKAGE) {
			DownloadViewUpdater.updateProgress((Bundle) msg.obj, dataHashMap, adapter, listView, context);
		} else if (msg.type == MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE) { // 清理状态
			// Resets the row: it becomes not launchable, progress goes to 0, and the record's
			// retryCount is set to 3.
			DownloadRecord record = (DownloadRecord) msg.obj;
			DownloadItem downloadItems = (DownloadItem) dataHashMap.get(BusinessUtil.combineIdAndKey(record.gameId, record.packageName));

			if (downloadItems != null) {
				downloadItems.launchable = false;
                downloadItems.record.retryCount = 3;
                downloadItems.progress = 0;
                adapter.notifyDataSetChanged();
			}
		} else if (msg.type == MessageType.PACKAGE_START_SILENT_INSTALL) {
            DownloadRecord record = (DownloadRecord) msg.obj;
            DownloadItem downloadItems = (DownloadItem) dataHashMap.get(BusinessUtil.combineIdAndKey(record.gameId, record.packageName));

            if (downloadItems != null) {
                downloadItems.launchable = false;
                // Same lookup as above, but retryCount becomes 5 and progress is left as it is.
                downloadItems.record.retryCount = 5;
                adapter.notifyDataSetChanged();
            }
        } else if (msg.type == MessageType.FOLLOW_STATE_CHANGE) {
			JSONObject data = (JSONObject) msg.obj;
			// A null or empty JSON object changes nothing.
			if (data != null && data.length() > 0) {
				boolean followed = JsonUtils.getBoolean(data, "state");
				String pkgName = JsonUtils.getString(data, "pkgName", "");
				// An empty or missing package name becomes the string "null" before the key is
				// built, and a missing gameId becomes -1.
				if (TextUtils.isEmpty(pkgName)) {
					pkgName = "null";
				}
				int gameId = JsonUtils.getInt(data, "gameId", -1);

				DownloadItem downloadItems = (DownloadItem) dataHashMap.get(BusinessUtil.combineIdAndKey(gameId, pkgName));
				if (downloadItems != null) {
					// The adapter is notified only when the flag actually changes.
					if (downloadItems.expanded != followed) {
						downloadItems.expanded = followed;
						adapter.notifyDataSetChanged();
                    }
				}
			}
		}
	}
}
