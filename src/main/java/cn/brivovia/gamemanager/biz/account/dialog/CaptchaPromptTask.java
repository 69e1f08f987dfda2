/*
 * Runnable that puts the ticket login dialog into captcha mode. It hides the login info and ticket
 * entry views, relabels the login button as a submit button, shows the captcha section and has the
 * captcha view load a new image for the request's phone number. LoginResultHandler posts it
 * through TaskExecutor for response codes 12 and 13.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.View;
import android.widget.Button;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;

class CaptchaPromptTask implements Runnable {

    final LoginResultHandler owner;
    final CaptchaView verifier;
    final LoginInfo loginRequest;

    CaptchaPromptTask(LoginResultHandler loginresulthandler, CaptchaView captchaview,
            LoginInfo logininfo) {
        owner = loginresulthandler;
        verifier = captchaview;
        loginRequest = logininfo;
    }

    @Override
    public void run() {
        owner.owner.findViewById2(R.id.account_login_info).setVisibility(View.GONE);
        owner.owner.findViewById2(R.id.account_ticket_enter_dialog).setVisibility(View.GONE);
        ((Button) owner.owner.findViewById2(R.id.account_ticketlogin_login_button)).setText("提交");
        owner.owner.captchaLayout.setVisibility(View.VISIBLE);
        verifier.refreshCaptcha(loginRequest.getPhoneNumber(), null);
    }
}
