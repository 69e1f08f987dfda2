/*
 * Downloads one URL to filePath and reports failures to a JavaScript callback in a browser tab. It
 * writes through a sibling ".tmp" file and creates the parent directory if needed. A null url or
 * unavailable network, and any exception, remove filePath from host.pendingImages and send a
 * failure JSON through callbackId. Otherwise NetClient.downloadTo streams into the temporary file,
 * and ImageDownloadCallback, given both the temp and final paths, handles the outcome.
 */
package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Encapsulation of a download task
 * 
 * 
 */
class FileDownloadTask implements Runnable {
	
	final String url;
	
	final String filePath;
	
	final BrowserTab tab;
	
	final String callbackId;
	
	/**
	 * Used only in the failure messages sent to JavaScript.
	 */
	final String description;
	
	final ImageDownloadManager host;
	
	FileDownloadTask(ImageDownloadManager mainClass, String dest_file_path,
                     String img_url, BrowserTab browserTab, String callbackId,
                     String description) {
        this.host = mainClass;
        this.filePath = dest_file_path;
        this.url = img_url;
        this.tab = browserTab;
        this.callbackId = callbackId;
        this.description = description;
    }

	@Override
	public void run() {
		try {
			// write into a temporary file
			File saveTo = new File(filePath + ".tmp");
			if (!NativeUtil.fileExists(saveTo.getParent())) {
				saveTo.getParentFile().mkdirs();
			} 
			// set the states of image
            if (url == null
                    || NetworkStateHelper.getNetworkState() == NetworkState.UNAVAILABLE) {
                // filePath is removed from pendingImages on every failure path, so no entry
                // remains for a task that never started downloading.
                host.pendingImages.remove(filePath);
                try {
                    final JSONObject jsonObj = BrivoViaClientJSBridge
                            .genCallbackJson(
                                    false,
                                    "download NetworkState or url error:" + description,
                                    "");
                    JSBridgeCaller.callbackWithJson(tab, callbackId, jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
			String localFilePath = saveTo.getAbsolutePath();
			// Errors thrown while opening the stream or starting the download clear the pending
			// entry and are reported to JS below.
			NetClient.downloadTo(url, new FileOutputStream(localFilePath),
							3, new ImageDownloadCallback(host, url, saveTo, filePath, tab,
							callbackId));
		} catch (Exception e) {
			e.printStackTrace();
			// Same cleanup and callback as the early return, but the message is prefixed "download
			// error:"; a failure while sending the callback is only printed.
			host.pendingImages.remove(filePath);
			try {
				final JSONObject jsonObj = BrivoViaClientJSBridge
						.genCallbackJson(false, "download error:" + description, "");
				JSBridgeCaller.callbackWithJson(tab, callbackId, jsonObj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
