/*
 * Submits the phone number on the SMS send page when Enter is first pressed in its field; held-key
 * repeats are ignored, and returning false lets default key handling continue.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.KeyEvent;
import android.view.View;

class SendPageEnterKeyListener implements View.OnKeyListener {
    final SmsCodeSendPage page;

    SendPageEnterKeyListener(SmsCodeSendPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && event.getRepeatCount() == 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                page.submitSmsCode();
            }
        }
        return false;
    }
}
