package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.View;
import android.widget.Button;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

/**
 * Puts SmsCodeSendDialog into captcha entry on the UI thread. It hides the info text and password
 * layout, relabels the submit button and shows the captcha section.
 */
class CaptchaShowRunnable implements Runnable {
    final CaptchaSendCallback callback;
    final CaptchaView smsRequest;

    CaptchaShowRunnable(CaptchaSendCallback owner, CaptchaView captchaView) {
        callback = owner;
        smsRequest = captchaView;
    }


    @Override
    public void run() {
        callback.page.findViewById2(R.id.account_login_info).setVisibility(View.GONE);
        callback.page.findViewById2(R.id.account_password_layout).setVisibility(View.GONE);
        ((Button) callback.page.findViewById2(R.id.account_smscode_submit_button)).setText("提交");
        callback.page.captchaLayout.setVisibility(View.VISIBLE);
        // The section is already visible when the captcha loads, so the next submit() requires a
        // captcha. The phone used is the one captured at submit.
        smsRequest.refreshCaptcha(callback.phone, null);
    }
}
