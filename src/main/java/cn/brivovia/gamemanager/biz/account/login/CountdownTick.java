/*
 * Main-thread step of the resend countdown: while seconds remain it shows the count on the send
 * button and decrements it, and at zero or below it stops the countdown.
 */
package cn.brivovia.gamemanager.biz.account.login;

class CountdownTick implements Runnable {
    final SmsCodeLoginPage page;

    CountdownTick(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.countdownSeconds <= 0) {
            page.stopCountdown();
        } else {
            page.sendSmsCodeButton.setText(String.format("重新发送(%d)", page.countdownSeconds));
            page.countdownSeconds--;
        }
    }
}
