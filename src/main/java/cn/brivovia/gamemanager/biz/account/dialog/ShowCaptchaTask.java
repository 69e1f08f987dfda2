/*
 * Switches the login dialog into captcha mode. It hides the info line, the account fields and the
 * forgot-password link, relabels the login button and shows the captcha section. It then asks the
 * captcha view to load a code for the phone number in the failed request.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.View;
import android.widget.Button;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;

class ShowCaptchaTask implements Runnable {
	final  UcidLoginCallback owner;
	final CaptchaView request;
	final LoginInfo loginResult;

	ShowCaptchaTask(  UcidLoginCallback owner,
			CaptchaView request,
			LoginInfo loginResult) {
		this.owner = owner;
		this.request = request;
		this.loginResult = loginResult;
	}

	@Override
	public void run() {
		// owner.owner reaches the dialog through the callback that created this task.
		owner.owner.findViewById2(R.id.account_login_info).setVisibility(View.GONE);
		owner.owner.findViewById2(R.id.account_ucidlogin_accountlayout_relativelayout).setVisibility(View.GONE);
		owner.owner.findViewById2(R.id.account_ucidlogin_forgetpassword_textview).setVisibility(View.GONE);
		Button loginButton = (Button) owner.owner.findViewById2(R.id.account_ucidlogin_login_button);
		loginButton.setText("提交");
		owner.owner.captchaLayout.setVisibility(View.VISIBLE);
		request.refreshCaptcha(loginResult.getPhoneNumber(), null);
	}
}
