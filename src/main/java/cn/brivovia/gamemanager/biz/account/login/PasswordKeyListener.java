/*
 * Handles the first press of a key in the login page's password field and never consumes it, so
 * typing still reaches the field.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.KeyEvent;
import android.view.View;

class PasswordKeyListener implements View.OnKeyListener {

    final UcidLoginPage page;

    PasswordKeyListener(UcidLoginPage tempPage) {
        page = tempPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        final int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0
                && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            // Delete while usernameMode is on turns that mode off and clears the stored input, so
            // the next login uses typed text; Enter starts a login, and Back is skipped entirely.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (page.usernameMode) {
                    page.setUsernameMode(false);
                    page.setCurrentInput("");
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                page.login();
            }
        }
        return false;
    }
}
