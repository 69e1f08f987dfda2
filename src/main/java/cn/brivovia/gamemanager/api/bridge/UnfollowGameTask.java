/*
 * Removes a followed game named in a page request, then reports the result to the page and sends
 * FOLLOW_STATE_CHANGE. It is the counterpart of FollowGameTask. Unlike that task, it defaults
 * callbackId to "" and takes success from unfollowGame.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

final class UnfollowGameTask implements Runnable {

	final JSONObject params;
	final WebView view;
	
	UnfollowGameTask(JSONObject params, WebView view) {
		this.params = params;
		this.view = view;
	}
	
	public void run() {
	    boolean isSuccess = false;
		String error = "";
		int gameId = -1;
		String pkgName = "";
		// callbackId defaults to "" rather than null when absent.
		String callbackId = "";
		if (params != null) {
			try {
				if(params.has("callbackId")) {
					callbackId = params.getString("callbackId");
				}
				JSONObject gameInfo = params.getJSONObject("gameInfo");
				// key: {gameId, pkgName}
				JSONObject gameKey = gameInfo.getJSONObject("key");
				gameId = gameKey.getInt("gameId");
				// If pkgName is missing after gameId has been read, the catch below resets pkgName
				// to "" but keeps gameId. Example: key {gameId:7} still unfollows game 7 with an
				// empty pkgName.
				pkgName = gameKey.getString("pkgName");
			} catch (JSONException e) {
				pkgName = "";
			}
			if (gameId != -1) {
				// isSuccess comes from unfollowGame, and the stat event is reported whether or not
				// the removal succeeded.
				isSuccess = InterestedGameManager.getInstance().unfollowGame(this.view.getContext(), gameId, pkgName, true);
				StatBuilder.report(params, "btn_unbookonlinegame", null, null, null);
			}
		}
		
		JSONObject callbackJson = InterestedGameManager.buildFollowStateJson(gameId, pkgName, false);
		
		if (!isSuccess) {
			// Example: a failed removal of game 7 reports "delete interested game failed!
			// gameId:7".
			error = "delete interested game failed! gameId:" + gameId;
		}
		
		BrivoViaClientJSBridge.callbackJS((BrowserTab)view, callbackId, isSuccess, error, callbackJson);			
		
		// 回调JS之后再通知关注状态改变
		BrivoViaClientApplication.instance().getMessagePump()
			.sendMessageArg1(MessageType.FOLLOW_STATE_CHANGE, callbackJson, 3);
	}
	
};
