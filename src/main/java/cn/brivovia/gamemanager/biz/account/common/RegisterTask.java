/*
 * Background task behind registerAccount: after a connectivity check it calls
 * RegisterController.register with 1 and the RegisterInfo, reports a sign-up statistic when the
 * response succeeds, then hides loading and passes the response on with null data.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.content.Context;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.sdk.model.register.RegisterInfo;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.a.h.net.NetworkType;
import cn.brivovia.gamemanager.biz.account.control.RegisterController;

final class RegisterTask implements Runnable {

	final AccountCallback callback;
	final RegisterInfo registerInfo;

	RegisterTask(AccountCallback callback, RegisterInfo registerInfo) {
		this.callback = callback;
		this.registerInfo = registerInfo;
	}

	public void run() {
		Context appContext = SessionState.appContext;
		boolean isAvailable = NetworkType.isNetworkAvailable(appContext);
		if (!isAvailable) {
			callback.hideLoading();
			// Offline, it reports a -3 response built locally and skips both showLoading and the
			// server call.
			callback.onResult(SdkResponse.fromCode(-3, "没有网络！"), null);
		} else {
			callback.showLoading();
			SdkResponse response = RegisterController.register(1,
					registerInfo);
			if (response.isSuccess()) {
				// Formats the current SessionState.ucid with %d, so a ucid of 7 yields
				// signupsuccess`7``.
				AccountComponent.getInstance().reportStat(
						String.format("signupsuccess`%d``", SessionState.ucid));
			}
			callback.hideLoading();
			callback.onResult(response, null);
		}
	}
}
