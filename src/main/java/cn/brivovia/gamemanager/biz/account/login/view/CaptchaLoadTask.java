/*
 * Runs in the background: it fetches the captcha image for one account and hands the result, which
 * may be null, to CaptchaView.showCaptcha.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.graphics.drawable.Drawable;

class CaptchaLoadTask implements Runnable {

    final CaptchaView captcha;

    final String account;

    CaptchaLoadTask(CaptchaView captcha, String account) {
        this.captcha = captcha;
        this.account = account;
    }

    @Override
    public void run() {
        Drawable drawable = captcha.fetchCaptcha(account);
        captcha.showCaptcha(drawable);
    }

}
