/*
 * Key listener on the phone field that calls submitLogin when Enter is pressed.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener2 implements View.OnKeyListener {

    final TicketLoginDialog owner;

    EnterKeyListener2(TicketLoginDialog ticketlogindialog1) {
        owner = ticketlogindialog1;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent) {
        // 0 is ACTION_DOWN and 66 is KEYCODE_ENTER; requiring zero repeats means a held key
        // submits only once.
        if (keyevent.getAction() == 0 && keyevent.getRepeatCount() == 0 && keyevent.getKeyCode() == 66) {
            owner.submitLogin();
        }
        return false;
    }
}
