/*
 * Empties the login page's SMS code field; SmsLoginCallback posts it through TaskExecutor on
 * result code 137.
 */
package cn.brivovia.gamemanager.biz.account.login;

class ClearSmsCodeTask implements Runnable {
    final SmsLoginCallback callback;

    ClearSmsCodeTask(SmsLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.page.smsCodeEditText.setText("");
    }
}
