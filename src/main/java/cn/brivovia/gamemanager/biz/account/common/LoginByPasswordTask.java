/*
 * Background task for the phone-and-password entry point: after a connectivity check it passes
 * both strings to LoginManager.sendSmsCode and forwards whatever response comes back, with null
 * data, between showLoading and hideLoading.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.content.Context;

import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.a.h.net.NetworkType;
import cn.brivovia.gamemanager.biz.account.control.LoginManager;

final class LoginByPasswordTask implements Runnable {

	final AccountCallback callback;
	final String username;
	final String password;

	LoginByPasswordTask(AccountCallback callback, String username, String password) {
		this.callback = callback;
		this.username = username;
		this.password = password;
	}

	public void run() {
		Context appContext = SessionState.appContext;
		boolean isAvailable = NetworkType.isNetworkAvailable(appContext);
		// Offline, a locally built -3 response is reported and no server call is made.
		if (!isAvailable) {
			callback.hideLoading();
			callback.onResult(SdkResponse.fromCode(-3, "没有网络！"), null);
		} else {
			callback.showLoading();
			SdkResponse response = LoginManager.sendSmsCode(username, password);
			callback.hideLoading();
			callback.onResult(response, null);
		}
	}
}
