/*
 * Watches the password field: in username mode the first edit replaces the prefilled content with
 * just the newly typed character and leaves username mode; otherwise each change is copied into
 * page.password.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class MaskedPasswordWatcher implements TextWatcher {
  private int cursorPosition;
  private int insertedCount;

  MaskedPasswordWatcher(UcidLoginPage page) {

    this.page = page;
    cursorPosition = 0;
  }

  final UcidLoginPage page;

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    cursorPosition = start;
    insertedCount = count;
  }

  @Override
  public void afterTextChanged(Editable editable) {
    EditText editText = page.passwordEdit;
    if (page.usernameMode) {
      // Detaching first keeps the setText below from re-entering this watcher. Example: prefilled
      // length 10, typing 'a' at the end gives start 10, count 1, and the field becomes "a"; a
      // deletion gives count 0 and empties it.
      editText.removeTextChangedListener(this);
      try {
        if (insertedCount == 0 || cursorPosition >= editable.length()) {
          editText.setText("");
        } else {
          editText.setText(String.valueOf(editable.charAt(cursorPosition)));
          // Puts the cursor after the single kept character.
          editText.setSelection(1);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      page.setUsernameMode(false);
      editText.addTextChangedListener(this);
    } else {
      page.password = editable.toString();
    }
  }
}
