package cn.brivovia.gamemanager.biz.base.webview;

import android.os.CountDownTimer;

/* Releases the owner's scroll-to-top guard once the animation window has passed. */
class ScrollTopTimer extends CountDownTimer {
    final WebPageController owner;

    ScrollTopTimer(WebPageController owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        // Clearing the field lets the next animated scrollToTop start a new animation.
        this.owner.scrollTopTimer.cancel();
        this.owner.scrollTopTimer = null;
    }
}
