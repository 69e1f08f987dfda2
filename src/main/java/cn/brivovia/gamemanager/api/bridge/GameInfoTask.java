/*
 * Answers a page query for the download state of one game or a list of games. A JSON object in
 * gameInfo gives a single getDownloadState result, and an array gives an array of results in the
 * same order. Anything else gives a null result, and success is always reported as true.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.lib.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class GameInfoTask implements Runnable {

	final JSONObject params;
	final WebView view;
	
	GameInfoTask(JSONObject params, WebView view) {
		this.params = params;
		this.view = view;
	}
	
	@Override
	public void run() {		
		// params:{"callbackId", "gameInfo":JSONObject or JSONArray}
	
		final String callbackId = JsonUtil.getString(params, "callbackId");
		final boolean success = true;
		final String error = "";
		Object result = null;
		
		Object gameJson = JsonUtil.getValue(params, "gameInfo");
		if (gameJson != null) {
			if (gameJson instanceof JSONObject) {
				// JsonUtil.getValue returns the raw value, so the kind of result depends on the
				// type that arrives at runtime.
				result = BrivoViaClientJSBridge.getDownloadState((JSONObject)gameJson);
			} else if (gameJson instanceof JSONArray) {
				final JSONArray game = (JSONArray)gameJson;
				JSONArray resultArray = new JSONArray();
				result = resultArray;
				final int length = game.length();
				for (int i = 0; i < length; i++) {
					// Each element is fetched with JsonUtil.getJsonObject and passed to
					// getDownloadState as is. Example: a two-game array yields a two-state array.
					resultArray.put(BrivoViaClientJSBridge.getDownloadState(JsonUtil.getJsonObject(game, i)));
				}
			}
		}
		
		BrivoViaClientJSBridge.callbackJS((BrowserTab)view, callbackId, success, error, result);	// pkgState 作为回调
	}
}
