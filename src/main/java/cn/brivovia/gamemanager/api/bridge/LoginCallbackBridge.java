/*
 * Adapts the WebCallback interface to BrivoViaClientJSBridge.callbackJS, casting the WebView to
 * BrowserTab, so any view passed in must be a BrowserTab.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.account.common.WebCallback;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;

import org.json.JSONObject;

/**
 * 将结果回调给JS的桥梁
 * 
 */
final class LoginCallbackBridge implements WebCallback {

	@Override
	public void handleJsCall(WebView view, String callbackId, boolean isSuccess, String error, JSONObject result) {
		BrivoViaClientJSBridge.callbackJS((BrowserTab)view, callbackId, isSuccess, error, result);
	}
}
