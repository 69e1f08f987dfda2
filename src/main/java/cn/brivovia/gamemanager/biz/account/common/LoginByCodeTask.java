/*
 * Background task that checks connectivity, then calls LoginManager.changePassword with 1, the
 * phone and the code, with showLoading before the call. Every outcome ends in hideLoading followed
 * by one onResult call with null data, whether the response is successful, failed or null.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.content.Context;

import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.a.h.net.NetworkType;
import cn.brivovia.gamemanager.biz.account.control.LoginManager;

final class LoginByCodeTask implements Runnable {

	final AccountCallback callback;
	final String phone;
	final String code;

	LoginByCodeTask(AccountCallback callback, String phone, String code) {
		this.callback = callback;
		this.phone = phone;
		this.code = code;
	}

	public void run() {
		Context appContext = SessionState.appContext;
		boolean isAvailable = NetworkType.isNetworkAvailable(appContext);
		if (!isAvailable) {
			callback.hideLoading();
			// Without a network, a -3 response is built locally and the server is never contacted;
			// hideLoading runs even though showLoading did not.
			callback.onResult(SdkResponse.fromCode(-3, "没有网络！"), null);
		} else {
			callback.showLoading();
			SdkResponse response = LoginManager.changePassword(1, phone, code);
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
