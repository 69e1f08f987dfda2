/*
 * Refreshes the captcha for the stored account when its container is tapped, and ignores taps
 * while CaptchaView reports a refresh in progress.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.view.View;

class CaptchaClickListener implements View.OnClickListener {

    final CaptchaView captcha;
    final String account;

    CaptchaClickListener(CaptchaView captcha, String account) {
        this.captcha = captcha;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        if (!captcha.refreshing) {
            captcha.refreshCaptcha(account, null);
        }
    }
}
