package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener attached to the phone field of SmsCodeSendDialog.
 */
class EnterKeyListener implements View.OnKeyListener {
    final SmsCodeSendDialog page;

    EnterKeyListener(SmsCodeSendDialog page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // first press of the Enter key submits the form
        if ((event.getAction() == 0) && (event.getRepeatCount() == 0) && (event.getKeyCode() == 66)) {
            page.submit();
        }
        // Returning false leaves the event unconsumed, so the EditText still handles Enter itself.
        // Here 0 is ACTION_DOWN and 66 is KEYCODE_ENTER.
        return false;
    }
}
