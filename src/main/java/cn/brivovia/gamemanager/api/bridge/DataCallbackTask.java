/*
 * Answers a page request with the JSON snapshot of all download tasks from
 * DownloadTasks.getAllTasksJson, or with a failure when callbackId is missing or the snapshot
 * throws.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.module.download.DownloadTasks;

import org.json.JSONObject;

final class DataCallbackTask implements Runnable {

	final JSONObject params;
	final WebView view;
	
	DataCallbackTask(JSONObject params, WebView view) {
		this.params = params;
		this.view = view;
	}
	
	@Override
	public void run() {
		JSONObject result = null;
		String error = "";
		boolean isSuccess = true;
		String callbackId = null;
		try {
			callbackId = params.getString("callbackId");
			
			result = DownloadTasks.getAllTasksJson();
		} catch (Exception e) {
			error = e.getMessage();
			e.printStackTrace();
			isSuccess = false;
			// On failure the result is cleared, so the page never receives a partial snapshot
			// together with success false.
			result = null;
		}
		
		BrivoViaClientJSBridge.callbackJS((BrowserTab)view, callbackId, isSuccess, error, result);
	}

}
