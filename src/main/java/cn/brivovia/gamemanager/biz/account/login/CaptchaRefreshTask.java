/*
 * Runnable that shows a prepared CaptchaView; SmsLoginCallback posts it through TaskExecutor when
 * login fails with code 12 or 13.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

class CaptchaRefreshTask implements Runnable {
    final SmsLoginCallback callback;
    final CaptchaView helper;

    CaptchaRefreshTask(SmsLoginCallback callback, CaptchaView helper) {
        this.callback = callback;
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.show();
    }
}
