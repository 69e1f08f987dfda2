/*
 * Adds the game described by a page request to the followed games, then tells the page and the
 * rest of the app about the new follow state. gameInfo.base.gameId is required. pkg.apk.pkgName,
 * base.gameName and base.gameIcon are optional and default to "". A gameId left at -1 means
 * nothing was stored, and the callback then reports failure. The JS callback is always sent before
 * the FOLLOW_STATE_CHANGE message, and both carry the same state object.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

final class FollowGameTask implements Runnable {

	final JSONObject params;
	final WebView view;
	
	FollowGameTask(JSONObject params, WebView view) {
		this.params = params;
		this.view = view;
	}

	public void run() {
		int gameId = -1;
		String gameName = "";
		String gameIcon = "";
		String pkgName = "";
		String callbackId = null;
		if (params != null) {
			Logger.debug("follow app json:" + params.toString());

			try {
				if(params.has("callbackId")) {
					// callbackId stays null when absent, so the callback is then sent with a null
					// id.
					callbackId = params.getString("callbackId");
				}
				JSONObject gameInfo = params.getJSONObject("gameInfo");
				JSONObject base = gameInfo.getJSONObject("base");
				
				JSONObject pkg = null;
				if(gameInfo.has("pkg")) {
					pkg = gameInfo.getJSONObject("pkg");
				}
				JSONObject apk = null;
				if(pkg != null && pkg.has("apk")) {
					apk = pkg.getJSONObject("apk");
				}
				
				// A JSONException on any required key stops parsing. gameId then keeps whatever
				// value it had, which is -1 if base or gameId itself was missing.
				gameId = base.getInt("gameId");
				if (apk != null && apk.has("pkgName")) {
					pkgName = apk.getString("pkgName");
				}
				if (base != null && base.has("gameName")) {
					gameName = base.getString("gameName");
				} 
				if (base != null && base.has("gameIcon")) {
					gameIcon = base.getString("gameIcon");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 添加到关注的游戏中
			if (gameId != -1) {
				InterestedGame interestedGame = new InterestedGame();
				interestedGame.title = gameName;
				// The stored summary is always the fixed resource text, never anything taken from
				// the request.
				interestedGame.summary = view.getContext()
						.getString(R.string.interested_game_no_summary);
				interestedGame.iconUrl = gameIcon;
				interestedGame.gameId = gameId;
				interestedGame.packageName = pkgName;
				
				InterestedGameManager.getInstance().addInterestedGame(interestedGame, false);
				
				// The stat event is reported only when a game was actually added.
				StatBuilder.report(params, "btn_bookonlinegame", null, null, null);
			}
		}

		// The follow-state JSON is built even for gameId -1 and is passed true here, while
		// UnfollowGameTask passes false.
		JSONObject callbackJson = InterestedGameManager.buildFollowStateJson(gameId, pkgName, true);
		
		String errorMsg = gameId == -1 ? "the game we received from web side is none!" : "";
		boolean isSuccess = gameId != -1;
		
		BrivoViaClientJSBridge.callbackJS((BrowserTab)view, callbackId, isSuccess, errorMsg, callbackJson);			
		
		// 回调JS之后再通知关注状态改变
		BrivoViaClientApplication.instance().getMessagePump()
			.sendMessageArg1(MessageType.FOLLOW_STATE_CHANGE, callbackJson, 3);
	}
	
};
