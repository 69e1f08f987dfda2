/*
 * Handles a service call for a WebView, given a caller flag, a callback string and JSON data.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.webkit.WebView;

import org.json.JSONObject;

public interface WebCallback {
	public void handleJsCall(WebView view, String service, boolean isClientCall,
			String jsCallback, JSONObject callData);
	
}
