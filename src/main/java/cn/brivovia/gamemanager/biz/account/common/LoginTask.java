/*
 * Background task behind loginAccount: checks connectivity, runs LoginManager.login, reports a
 * sign-in statistic on success, and in every branch returns the response together with the
 * original LoginInfo, so the caller can tell which login it concerns.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.content.Context;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.a.h.net.NetworkType;
import cn.brivovia.gamemanager.biz.account.control.LoginManager;

final class LoginTask implements Runnable {

	final AccountCallback callback;
	final LoginInfo loginInfo;

	LoginTask(AccountCallback callback, LoginInfo loginInfo) {
		this.callback = callback;
		this.loginInfo = loginInfo;
	}

	public void run() {
		Context appContext = SessionState.appContext;
		boolean isAvailable = NetworkType.isNetworkAvailable(appContext);
		if (!isAvailable) {
			callback.hideLoading();
			callback.onResult(SdkResponse.fromCode(-3, "没有网络！"), loginInfo);
		} else {
			callback.showLoading();
			SdkResponse response = LoginManager.login(loginInfo);
			// ucid is read after login returns and is formatted with %d, so it must be integral; a
			// ucid of 42 gives signinsuccess`42``.
			if (response.isSuccess()) {
				AccountComponent.getInstance().reportStat(
						String.format("signinsuccess`%d``", SessionState.ucid));
			}
			callback.hideLoading();
			callback.onResult(response, loginInfo);
		}
	}
}
