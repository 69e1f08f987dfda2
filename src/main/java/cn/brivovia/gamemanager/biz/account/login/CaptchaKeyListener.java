/*
 * Triggers a login on the login page when Enter is first pressed in the field this listener is
 * attached to. It never consumes the key.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.KeyEvent;
import android.view.View;

class CaptchaKeyListener implements View.OnKeyListener {
    final UcidLoginPage page;

    CaptchaKeyListener(UcidLoginPage tempPage) {
        page = tempPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the first ACTION_DOWN counts, so a held Enter or the key-up never starts a second
        // login; returning false lets the field still handle the key.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return false;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            page.login();
        }

        return false;
    }
}
