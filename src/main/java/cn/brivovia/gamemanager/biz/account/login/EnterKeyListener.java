/*
 * Starts registration on the first, non-repeated key-down of Enter (action 0, key code 66);
 * returning false still lets the field handle the key itself.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

  EnterKeyListener(RegisterPage registerpage) {

    owner = registerpage;
  }

  final RegisterPage owner;

  @Override
  public boolean onKey(View view, int i, KeyEvent keyevent) {
    if (keyevent.getAction() == 0 && keyevent.getRepeatCount() == 0 && keyevent.getKeyCode() == 66) {
      owner.register();
    }
    return false;

  }
}
