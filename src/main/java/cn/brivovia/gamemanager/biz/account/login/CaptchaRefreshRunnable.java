/*
 * Runnable that shows a new CaptchaView; TicketLoginCallback posts it to the UI thread on code 139
 * or 140 while the captcha section is already visible.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

class CaptchaRefreshRunnable implements Runnable {
    final TicketLoginCallback owner;
    final CaptchaView captchaView;

    CaptchaRefreshRunnable(TicketLoginCallback owner, CaptchaView captchaView) {
        this.owner = owner;
        this.captchaView = captchaView;
    }

    @Override
    public void run() {
        captchaView.show();
    }
}
