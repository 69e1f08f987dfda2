/*
 * Key listener for the SMS code field. It calls SmsLoginDialog.submitLogin only on the first
 * key-down of Enter, and returns false so the field still gets the key.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.KeyEvent;
import android.view.View;

class SmsCodeEnterListener implements View.OnKeyListener {
    final SmsLoginDialog owner;

    SmsCodeEnterListener(SmsLoginDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            this.owner.submitLogin();
        }
        return false;
    }
}
