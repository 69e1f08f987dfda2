/*
 * Background task that sends a nickname change to the SDK server. After a connectivity check it
 * builds a JSON request naming the account.updateNickname service with the nickname and the
 * current ucid, passes it to ServerCallHelper.callSdkServer, and forwards the response with null
 * data between showLoading and hideLoading.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.content.Context;

import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.a.h.net.NetworkType;
import cn.brivovia.gamemanager.biz.account.control.ServerCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateNicknameTask implements Runnable {

	final String nickname;
	final AccountCallback callback;

	UpdateNicknameTask(String nickname, AccountCallback callback) {
		this.nickname = nickname;
		this.callback = callback;
	}

	public void run() {
		Context appContext = SessionState.appContext;
		boolean isAvailable = NetworkType.isNetworkAvailable(appContext);
		if (!isAvailable) {
			callback.hideLoading();
			callback.onResult(SdkResponse.fromCode(-3, "没有网络！"), null);
		} else {
			JSONObject jsonObj = new JSONObject();
			try {
				JSONObject dataObj = new JSONObject();
				dataObj.put("userName", nickname);
				dataObj.put("uid", SessionState.ucid);
				jsonObj.put("service", "account.updateNickname");
				jsonObj.put("data", dataObj);
				// org.json removes a key when it is put with null, so the request carries no url
				// entry.
				jsonObj.put("url", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.showLoading();
			SdkResponse response = ServerCallHelper.callSdkServer(jsonObj);
			if (response != null && response.isSuccess()) {
				callback.hideLoading();
				callback.onResult(response, null);
			} else {
				callback.hideLoading();
				callback.onResult(response, null);
			}
		}
	}
}
