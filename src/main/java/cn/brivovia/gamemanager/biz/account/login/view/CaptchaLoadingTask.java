/*
 * Runs on the UI thread to put the captcha widgets into their refreshing state: it clears the
 * typed code, drops the old image and label, shows the refreshing text and spins the image view.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.os.Build;

import cn.brivovia.gamemanager.biz.account.common.UiUtils;

class CaptchaLoadingTask implements Runnable {

    final CaptchaView captcha;

    CaptchaLoadingTask(CaptchaView captcha) {
        this.captcha = captcha;
    }

    @Override
    public void run() {
        captcha.captchaEdit.setText("");
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            captcha.captchaText.setBackground(null);
        } else {
            captcha.captchaText.setBackgroundDrawable(null);
        }
        captcha.captchaText.setText("刷新中");

        UiUtils.startRotation(captcha.captchaImage);
    }

}
