/*
 * Runs on the UI thread to end a captcha refresh. It clears the typed code and shows the new image
 * as the text view's background, or a failure label when the drawable is null. It then stops the
 * spinner and focuses the entry field with the keyboard raised.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.graphics.drawable.Drawable;

import cn.brivovia.gamemanager.biz.account.common.UiUtils;

class CaptchaResultTask implements Runnable {

    final CaptchaView captcha;

    final Drawable drawable;

    CaptchaResultTask(CaptchaView captcha, Drawable drawable) {
        this.captcha = captcha;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        captcha.captchaEdit.setText("");
        if (drawable != null) {
            captcha.captchaText.setText("");
        } else {
            captcha.captchaText.setText("刷新失败");
        }
        captcha.captchaText.setBackgroundDrawable(drawable);
        UiUtils.stopRotation(captcha.captchaImage);
        // Focusability is restored before requestFocus, because requestFocus does nothing on a
        // view that cannot take focus.
        captcha.captchaEdit.setFocusable(true);
        captcha.captchaEdit.setFocusableInTouchMode(true);
        captcha.captchaEdit.requestFocus();
        UiUtils.showKeyboard(captcha.captchaEdit);

    }

}
