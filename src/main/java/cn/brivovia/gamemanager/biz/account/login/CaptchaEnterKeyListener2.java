/*
 * Submits the SMS-code login when Enter is first pressed in the captcha field; held-key repeats
 * are ignored, and returning false leaves the key event to default handling.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.KeyEvent;
import android.view.View;

class CaptchaEnterKeyListener2 implements View.OnKeyListener {
    final SmsCodeLoginPage page;

    CaptchaEnterKeyListener2(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                page.submitLogin();
            }
        }
        return false;
    }
}
