/*
 * Registration page with a password field, a captcha section hidden at start, a back button and a
 * register button. register() validates the input, then hands a RegisterInfo and a
 * RegisterCallbackHandler to AccountActions.registerAccount. That handler may later post a task
 * calling show() on a captcha view built over captchaSection, which makes the captcha required on
 * the next attempt.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.sdk.model.register.RegisterInfo;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.module.message.MessageType;

public class RegisterPage extends LoginPageBase implements View.OnClickListener {

  private EditText passwordInput;
  private EditText captchaInput;

  public RegisterPage(Context context1) {
    super(context1, R.layout.account_ucid_register_page);
    passwordInput = null;
    initDependencies();

    // The keyboard is requested after view setup; onHide and onPause2 hide it again from the
    // password field.
    UiUtils.showKeyboardDelayed();
  }

  private void initDependencies() {

    ((TextView)findViewById2(R.id.tvHeaderBarTitle)).setText("注册UC号");
    findViewById2(R.id.hideBtn).setVisibility(View.GONE);
    findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
    findViewById2(R.id.account_ucidregister_register_button).setOnClickListener(this);
    passwordInput = (EditText)findViewById2(R.id.account_ucidregister_password_edittext);
    // Pressing Enter in the password field calls register(), just like the button.
    passwordInput.setOnKeyListener(new EnterKeyListener(this));
    captchaSection = (LinearLayout)findViewById2(R.id.account_section_captcha_linearlayout);
    // While this section is hidden, captchaInput.isShown() is false and register() skips the
    // captcha check.
    captchaSection.setVisibility(View.GONE);
    captchaInput = (EditText)findViewById2(R.id.account_captcha_edittext);
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  /**
   * Package-private so RegisterCallbackHandler can build its captcha view on it.
   */
  LinearLayout captchaSection;

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.btnHeaderBarBack:
        eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
        break;
      case R.id.account_ucidregister_register_button:
        register();
        break;
      default:
        break;
    }
  }

  final void register() {

    String pw = passwordInput.getText().toString();
    String capt = captchaInput.getText().toString();
    // Password checks come first; an empty or invalid password stops before the captcha check and
    // before any request.
    if (StringUtils.isEmpty(pw) || !UiUtils.isValidPassword(pw)) {
      app.showAccountToast("密码要求6~20位之间", null, R.drawable.toast_icon_sigh, 0, 17);
      return;
    }

    // isShown() is true only when the field and all its ancestors are visible, so the captcha is
    // demanded only once the section has been shown.
    if (captchaInput.isShown() && capt.length() == 0) {
      app.showAccountToast("请输入验证码", null, R.drawable.toast_icon_sigh, 0, 17);
      return;
    }

    Dialog dialog = UiUtils.createLoadingDialog(context2, "正在轻松注册...");
    // The raw password goes to the callback so it can pass it to the success page together with
    // the ucid.
    RegisterCallbackHandler callback = new RegisterCallbackHandler(this, dialog, pw);
    RegisterInfo register = new RegisterInfo();
    register.setPassword(pw);
    register.setCaptcha(capt);
    AccountActions.registerAccount(register, callback);
  }

  @Override
  public void onHide() {
    super.onHide();
    UiUtils.hideKeyboard(passwordInput);
  }

  @Override
  public void onPause2() {
    super.onPause2();
    UiUtils.hideKeyboard(passwordInput);
  }
}
