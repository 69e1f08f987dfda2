/*
 * Submits the change-password form when Enter first goes down in the watched field. It handles
 * keys the same way as the page's own key handler and never consumes the key, so the text field
 * still receives it.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.KeyEvent;
import android.view.View;

class ChangePasswordKeyListener implements View.OnKeyListener {
    final ChangePasswordPage page;

    ChangePasswordKeyListener(ChangePasswordPage changePasswordPage) {
        page = changePasswordPage;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            page.submit();
        }
        return false;
    }
}
