/*
 * Runnable that rewrites the login page's password field without firing accountWatcher: a fixed
 * string when the given text is non-empty, an empty field otherwise, with the watcher attached
 * again afterwards.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.text.TextUtils;
import android.widget.EditText;

class ResetPasswordFieldTask implements Runnable {

  final String text;
  final UcidLoginPage page;

  ResetPasswordFieldTask(UcidLoginPage ucidloginpage, String s) {
    page = ucidloginpage;
    text = s;
  }

  @Override
  public void run() {
    EditText editText = page.passwordEdit;
    editText.removeTextChangedListener(page.accountWatcher);
    if (!TextUtils.isEmpty(text)) {
      editText.setText("1234567890");
    } else {
      editText.setText("");
    }
    editText.addTextChangedListener(page.accountWatcher);
  }
}
