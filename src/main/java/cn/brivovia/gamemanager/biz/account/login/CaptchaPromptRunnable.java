/*
 * Runnable that shows a CaptchaView; TicketLoginCallback posts it to the UI thread on response
 * code 12 or 13 so the user can enter the captcha.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

class CaptchaPromptRunnable implements Runnable {
    final TicketLoginCallback owner;
    final CaptchaView captchaView;

    CaptchaPromptRunnable(TicketLoginCallback owner, CaptchaView captchaView) {
        this.owner = owner;
        this.captchaView = captchaView;
    }

    @Override
    public void run() {
        captchaView.show();
    }
}
