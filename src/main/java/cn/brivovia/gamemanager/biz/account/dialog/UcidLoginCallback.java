/*
 * Receives the outcome of a login request started by the dialog and shows or hides the loading
 * dialog around it. On success it closes the page and reports LOGINED. On failure it picks a
 * message from the response code, switches the form into captcha mode for codes 12 and 13, and
 * clears the password for code 101. Every failure reports UNLOGINED.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.ToastStatus;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class UcidLoginCallback implements AccountCallback {
	final UcidLoginDialog owner;
	final Dialog loginDialog;

	UcidLoginCallback(UcidLoginDialog owner, Dialog loginDialog) {
		this.owner = owner;
		this.loginDialog = loginDialog;
	}

	@Override
	public void onResult(Object obj, Object obj2) {
		// The caller passes the response first and the submitted LoginInfo second; other types
		// fail the casts.
		this.onLoginResult((SdkResponse) obj, (LoginInfo) obj2);
	}

	@Override
	public void showLoading() {
		UiUtils.showDialog(loginDialog);
	}

	@Override
	public void hideLoading() {
		UiUtils.dismissDialog(loginDialog);
	}

	public void onLoginResult(SdkResponse response, LoginInfo request) {

		if (response != null && response.isSuccess()) {
			// 登录成功退出页面
			SystemUtil.showToast("登录成功",ToastStatus.SUCCESS);
			// Auto-login is turned off in LoginFacade before the page is popped and listeners
			// learn of the new state.
			LoginFacade.setAutoLoginAllowed(false);
			AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
			AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
		} else {
			// The captcha view is built for the submitted phone number on every failure. It is
			// only used when code 12 or 13 schedules the captcha task.
			CaptchaView captcha = new CaptchaView(owner.captchaLayout, request.getPhoneNumber(),
					LoginType.Login);
			if (response != null && (response.getCode() == 13 || response.getCode() == 12))
				TaskExecutor.execute(new ShowCaptchaTask(this, captcha, request));
			if (response != null && response.getCode() == 13)
				SystemUtil.showToast("请输入验证码!");
			else if (response != null && response.getCode() == 12)
				SystemUtil.showToast("验证码输入错误!");
			else if (response != null && response.getCode() == 101) {
				// 密码错误
				owner.setMaskPassword(false);
				// The mask is cleared before setPassword("") runs, so the empty value goes to the
				// plain slot and the masked saved password is dropped.
				owner.setPassword("");
				SystemUtil.showToast("密码错误，请重新输入");
			} else {
				// A null response leaves no server message, so a fixed text is shown instead.
				String errorMsg = response != null ? response.getMessage() : "登录调用失败!";
				SystemUtil.showToast(errorMsg);
			}
			// Every failure path ends here, including codes 12 and 13, where the form stays open
			// for a captcha.
			AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
		}

	}
}
