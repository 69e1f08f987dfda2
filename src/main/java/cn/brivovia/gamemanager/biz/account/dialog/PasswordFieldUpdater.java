/*
 * Runnable that sets UcidLoginDialog's password field to a fixed string when the given value is
 * non-empty, or clears it otherwise. It detaches accountWatcher while setting the text so the
 * change does not reach it.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.text.TextUtils;
import android.widget.EditText;

class PasswordFieldUpdater implements Runnable {
    final UcidLoginDialog owner;
    final String value;

    PasswordFieldUpdater(UcidLoginDialog owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        EditText field = owner.passwordInput;
        field.removeTextChangedListener(owner.accountWatcher);
        if (!TextUtils.isEmpty(value)) {
            field.setText("1234567890");
        } else {
            field.setText("");
        }
        field.addTextChangedListener(owner.accountWatcher);
    }
}
