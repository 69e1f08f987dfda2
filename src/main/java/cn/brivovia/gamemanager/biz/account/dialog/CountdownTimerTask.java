/*
 * Passes each firing to SmsLoginDialog.resetCountdownOnUi. It runs on the java.util.Timer thread,
 * not the UI thread.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
    final SmsLoginDialog page;

    CountdownTimerTask(SmsLoginDialog page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.resetCountdownOnUi();
    }
}
