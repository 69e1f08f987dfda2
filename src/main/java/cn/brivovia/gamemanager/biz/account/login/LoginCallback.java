/*
 * Handles the result of the one-tap login started from the registration-success page, and shows
 * and hides a progress dialog around the request. On success it pops the page stack and, unless
 * the login type is web login, opens the account manager page, then reports the state as logged
 * in. On failure it shows a toast chosen by the response code and reports the state as logged out.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.LoginType;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.constant.PageId;

class LoginCallback implements AccountCallback {

	final RegisterSuccessPage this$Shell;
	final Dialog progressDialog;

	LoginCallback(RegisterSuccessPage p_Shell, Dialog p_ProgressDialog) {
		this$Shell = p_Shell;
		progressDialog = p_ProgressDialog;
	}

	@Override
	public void onResult(Object result, Object input) {
		// The caller must pass an SdkResponse as result and the submitted LoginInfo as input; any
		// other types throw ClassCastException here.
		handleLoginResult((SdkResponse) result, (LoginInfo) input);
	}

	@Override
	public void showLoading() {
		UiUtils.showDialog(progressDialog);
	}

	@Override
	public void hideLoading() {
		UiUtils.dismissDialog(progressDialog);
	}

	public void handleLoginResult(SdkResponse response, LoginInfo loginInfo) {
		if (response.isSuccess()) {
			// With web login, auto-login is turned off and the pending page is only popped. With
			// other types, the account manager page is also opened after the pop.
			if (AccountComponent.getInstance().getLoginType() == LoginType.WEB_LOGIN) {
				LoginFacade.setAutoLoginAllowed(false);
				AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
			} else {
				AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
				AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, null);
			}
			AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
		} else {
			// Codes 13 and 12 show the server's own message, code 101 replaces it with a fixed
			// wrong-password text, and every other code shows the server message as well.
			if (response.getCode() == 13) {
				SystemUtil.showToast(response.getMessage());
			} else if (response.getCode() == 12) {
				SystemUtil.showToast(response.getMessage());
			} else if (response.getCode() == 101) {
				SystemUtil.showToast("密码错误，请重新输入");
			} else {
				SystemUtil.showToast(response != null ? response.getMessage() : "登录调用失败!");
			}
			AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
		}
	}

}
