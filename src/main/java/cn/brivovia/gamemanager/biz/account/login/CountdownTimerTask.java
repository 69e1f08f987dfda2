/*
 * Fired each second by the Timer in startCountdown; hands the tick to the page, which reposts it
 * to the main thread.
 */
package cn.brivovia.gamemanager.biz.account.login;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
    final SmsCodeLoginPage page;

    CountdownTimerTask(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.onCountdownTick();
    }
}
