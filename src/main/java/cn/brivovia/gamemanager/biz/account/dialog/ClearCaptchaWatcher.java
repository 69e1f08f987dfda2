/*
 * Hides the login dialog's captcha section after every change to the watched text. The dialog
 * attaches this watcher to the account box, so editing the account drops any captcha prompt left
 * by an earlier login attempt.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ClearCaptchaWatcher implements TextWatcher {
	final  UcidLoginDialog owner;

	ClearCaptchaWatcher(  UcidLoginDialog owner) {
		this.owner = owner;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
		owner.captchaLayout.setVisibility(View.GONE);
	}

}
