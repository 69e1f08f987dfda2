/*
 * Caches web images on disk and answers image requests from browser tabs through the JS bridge.
 * downloadedImages holds absolute paths of finished files, seeded at construction from the cache
 * folder minus .tmp names. pendingImages holds paths being fetched. Only keys matter in both
 * concurrent maps, which the worker tasks share, and every value put here is an empty string.
 * downloadImage answers from cache, fails when offline, waits through CacheCheckTask for a path
 * already in flight, or marks it pending and queues FileDownloadTask on a three-thread pool.
 */
package cn.brivovia.gamemanager.module.download;

import android.os.FileObserver;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.api.network.DownloadListener;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ImageDownloadManager {
	final ConcurrentHashMap downloadedImages;
	final ConcurrentHashMap pendingImages;
	private ExecutorService executor;
	BrivoViaClientApplication app;
	private CacheDirObserver mCacheWatcher;

	public ImageDownloadManager() {
		downloadedImages = new ConcurrentHashMap();
		pendingImages = new ConcurrentHashMap();
		// Seeding runs before the pool exists, so the cache state is set before any download can
		// be queued.
		initCacheDir();
		executor = Executors.newFixedThreadPool(3);
	}

	private void initCacheDir() {
		app = BrivoViaClientApplication.instance();
		File mCacheDir = null;

		try {
			FilenameFilter mFilenameFilter = new TempFileFilter(this);
			mCacheDir = BusinessUtil.getWebImagesDir(app);

			String[] lists = mCacheDir.list(mFilenameFilter);

			String dir = mCacheDir.getAbsolutePath();

			// If listing fails, the exception is caught and the map stays empty, but the watcher
			// below is still started.
			for (int i = 0; i < lists.length; i++) {
				downloadedImages.put(dir + "/" + lists[i], "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCacheDir != null) {
			try {
				// Registers a CacheDirObserver on the cache folder for delete events of files and
				// of the folder itself.
				mCacheWatcher = new CacheDirObserver(this, mCacheDir.getAbsolutePath(),
						FileObserver.DELETE | FileObserver.DELETE_SELF);
				mCacheWatcher.startWatching();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs generic file downloads on the same pool without touching either map.
	 */
	public void downloadFile(final String url, final String filePath, final DownloadListener callback) {
		executor.execute(new FileDownloadTask2(this, filePath, url, callback));
	}

	public void downloadImage(String key, final String filePath, BrowserTab browserTab, String callbackId) {
		// A null path makes the request do nothing, and no callback is sent.
		if (filePath != null) {
			if (downloadedImages.containsKey(filePath)) {
				Logger.debug("downloadImage from cache(mDownloadedImageMap) url:" + key);
				try {
					JSONObject object = new JSONObject();
					object.put("path", "file://" + filePath);

					JSONObject result = BrivoViaClientJSBridge.genCallbackJson(true, "",
							object);

					JSBridgeCaller.callbackWithJson(browserTab, callbackId, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				NetworkState networkState = NetworkStateHelper.getNetworkState();
				// If the state is still null after the retry, it is not UNAVAILABLE, so the
				// request goes on as if online.
				if(networkState == null){
					networkState = NetworkStateHelper.getNetworkState();
				}
				if (networkState == NetworkState.UNAVAILABLE) {
					try {
						JSONObject result = BrivoViaClientJSBridge.genCallbackJson(
								false, "download NetworkState error:" + key, "");

						JSBridgeCaller.callbackWithJson(browserTab, callbackId, result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (pendingImages.containsKey(filePath)) {
					// 已在下载中，等待缓存
					TaskExecutor.execute(new CacheCheckTask(this, filePath, key, browserTab, callbackId));
				} else {
					// The path is marked pending before the task is queued, so requests arriving
					// meanwhile take the waiting branch.
					pendingImages.put(filePath, "");
					executor.execute(new FileDownloadTask(this, filePath, key, browserTab, callbackId, key));
				}
			}
		}
	}
}
