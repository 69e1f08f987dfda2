/*
 * Wraps a CaptchaView.show() call in a Runnable, so an SmsCodeCallback can hand it to an executor
 * and have the captcha appear later.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

class CallbackRunnable implements Runnable {
    final SmsCodeCallback owner;
    final CaptchaView captchaView;

    CallbackRunnable(SmsCodeCallback owner, CaptchaView captchaView) {
        this.owner = owner;
        this.captchaView = captchaView;
    }

    @Override
    public void run() {
        captchaView.show();
    }
}
