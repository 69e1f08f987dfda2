/*
 * Runs on the UI thread to switch SmsLoginDialog into captcha entry. It hides the info text and
 * the SMS entry layout, relabels the login button as submit, shows the captcha section and loads a
 * captcha for the phone number from the login result.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.View;
import android.widget.Button;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;

class SmsLoginSwitcher implements Runnable {
    final LoginCallback2 callback;
    final CaptchaView smsRequest;
    final LoginInfo result;

    SmsLoginSwitcher(LoginCallback2 callback, CaptchaView smsreq, LoginInfo result) {
        this.callback = callback;
        this.smsRequest = smsreq;
        this.result = result;
    }

    @Override
    public void run() {
        callback.page.findViewById2(R.id.account_login_info).setVisibility(View.GONE);
        callback.page.findViewById2(R.id.account_sms_enter_layout).setVisibility(View.GONE);
        ((Button) callback.page.findViewById2(R.id.account_smscodelogin_login_button)).setText("提交");
        callback.page.captchaSection.setVisibility(View.VISIBLE);
        // The phone comes from the LoginInfo passed to LoginCallback2, not from any input field.
        this.smsRequest.refreshCaptcha(result.getPhoneNumber(), null);
    }
}
