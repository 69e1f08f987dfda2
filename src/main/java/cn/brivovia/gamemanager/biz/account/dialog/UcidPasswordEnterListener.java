/*
 * Key listener for the password field. It calls UcidRegisterDialog.submitRegister only on the
 * first key-down of Enter, and returns false so the field still receives the key.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.KeyEvent;
import android.view.View;

class UcidPasswordEnterListener implements View.OnKeyListener {
    final UcidRegisterDialog owner;

    UcidPasswordEnterListener(UcidRegisterDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            this.owner.submitRegister();
        }
        return false;
    }
}
