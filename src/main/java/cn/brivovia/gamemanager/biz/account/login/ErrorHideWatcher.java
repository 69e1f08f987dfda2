/*
 * Text watcher that hides the login page's captcha layout after any edit of the watched field, so
 * the captcha row goes away as soon as the input changes.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ErrorHideWatcher implements TextWatcher {
  ErrorHideWatcher(UcidLoginPage page) {

    this.page = page;
  }

  final UcidLoginPage page;

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
    this.page.captchaLayout.setVisibility(View.GONE);
  }
}
