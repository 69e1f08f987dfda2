/*
 * Performs one tick of the resend countdown. While seconds remain it labels the send button with
 * the count and then decrements it, so starting from 3 the button shows 3, 2 and 1, and the fourth
 * tick stops the countdown.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

class CountdownRunnable implements Runnable {
    final SmsLoginDialog page;

    CountdownRunnable(SmsLoginDialog page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.countdownSeconds <= 0) {
            page.stopCountdown();
        } else {
            page.sendCodeButton.setText(String.format("重新发送(%d)", new Object[]{page.countdownSeconds}));
            page.countdownSeconds -= 1;
        }
    }
}
