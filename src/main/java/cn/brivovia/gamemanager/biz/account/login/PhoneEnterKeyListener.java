/*
 * Submits the TicketLoginPage login on the first Enter press in the phone input; 0 and 66 are
 * KeyEvent.ACTION_DOWN and KEYCODE_ENTER, and a zero repeat count ignores a held key.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.KeyEvent;
import android.view.View;

class PhoneEnterKeyListener implements View.OnKeyListener {
    final TicketLoginPage page;
    PhoneEnterKeyListener(TicketLoginPage page) {
        this.page = page;
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == 0 && event.getRepeatCount() == 0 && event.getKeyCode() == 66) {
            page.submitLogin();
        }
        // Returning false leaves the event unconsumed, so the view still gets its default key
        // handling.
        return false;
    }
}
