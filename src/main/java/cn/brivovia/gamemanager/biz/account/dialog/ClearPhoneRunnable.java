/*
 * Empties the SMS code field of SmsLoginDialog; LoginCallback2 posts it after response code 137.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

class ClearPhoneRunnable implements Runnable {
    final LoginCallback2 callback;

    ClearPhoneRunnable(LoginCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.page.smsCodeEdit.setText("");
    }
}
