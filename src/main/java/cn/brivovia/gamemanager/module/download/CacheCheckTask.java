/*
 * Waits for an image that another task is already downloading and reports it to the browser tab
 * once it appears in the manager's set of finished files. It polls
 * ImageDownloadManager.downloadedImages and, on the first hit, sends a success callback holding
 * the file URL through the JS bridge.
 */
package cn.brivovia.gamemanager.module.download;

import android.os.SystemClock;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.module.logging.Logger;

import org.json.JSONObject;

class CacheCheckTask implements Runnable {
	final ImageDownloadManager manager;
	final String   filePath;
	final String   callbackId;
	final String   url;
	final BrowserTab  tab;

	CacheCheckTask(ImageDownloadManager imagedownloadmanager, String filePath, String url, BrowserTab tab,
			String callbackId) {
		manager = imagedownloadmanager;
		this.filePath = filePath;
		this.url = url;
		this.tab = tab;
		this.callbackId = callbackId;
	}

	@Override
	public void run() {
		// Three checks after sleeps of 4, 8 and 12 seconds (24 s in all); if the path never shows
		// up, no callback is sent.
		for (int i = 0; i < 3;) {
			i++;
			SystemClock.sleep(i * 4000);
			if (manager.downloadedImages.containsKey(filePath)) {
				Logger.debug("downloadImage from cache url:" + url);
				try {
					JSONObject object = new JSONObject();
					object.put("path", "file://" + filePath);
					
					JSONObject result = BrivoViaClientJSBridge.genCallbackJson(true, "", object);
					
					JSBridgeCaller.callbackWithJson(tab, callbackId, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
