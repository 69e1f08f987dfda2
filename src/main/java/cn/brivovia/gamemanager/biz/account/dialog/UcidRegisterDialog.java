/*
 * Dialog page for registering an account with a password and, once required, a captcha.
 * submitRegister runs from the register button or from Enter in the password field. It validates
 * the input and passes a RegisterInfo with a RegisterCallback to AccountActions.registerAccount.
 * That callback can switch this page into captcha mode or open the registration-success page.
 * Close pops the page and broadcasts UNLOGINED when no session is logged in; the back-to-login
 * button sends SLIDING_MENU_REBOUND.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.model.register.RegisterInfo;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.login.LoginPageBase;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.module.message.MessageType;

public class UcidRegisterDialog extends LoginPageBase implements View.OnClickListener {

    private EditText passwordEdit = null;
    private EditText captchaEdit;

    public UcidRegisterDialog(Context context) {
        super(context, R.layout.account_ucid_register_dialog_page);
        this.pageType = PageType.TYPE_DIALOG;
        initDependencies();
        UiUtils.showKeyboardDelayed();
    }

    /**
     * Package-private so RegisterCallback and RegisterViewUpdater can reach it.
     */
    LinearLayout captchaSection;

    private void initDependencies() {
        ((TextView) this.findViewById2(R.id.account_dialog_title)).setText(R.string.register_uc_account);
        this.findViewById2(R.id.account_dialog_close).setOnClickListener(this);
        this.findViewById2(R.id.btn_back_login).setOnClickListener(this);
        this.findViewById2(R.id.account_ucidregister_register_button).setOnClickListener(this);
        this.passwordEdit = (EditText) this.findViewById2(R.id.account_ucidregister_password_edittext);
        this.passwordEdit.setOnKeyListener(new UcidPasswordEnterListener(this));
        captchaSection = (LinearLayout) this.findViewById2(R.id.account_section_captcha_linearlayout);
        // Hidden at first; RegisterViewUpdater shows it after a captcha failure, which makes the
        // captcha required.
        captchaSection.setVisibility(View.GONE);
        this.captchaEdit = (EditText) this.findViewById2(R.id.account_captcha_edittext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_dialog_close:
                // 关闭弹出层
                AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
                if (!SessionState.loggedIn) {
                    // 此时取消登录，发送未登录状态
                    AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
                }
                break;
            case R.id.btn_back_login:
                eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
                break;
            case R.id.account_ucidregister_register_button:
                submitRegister();
                break;
        }
    }

    final void submitRegister() {
        String password = passwordEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        // Emptiness is checked first, so isValidPassword only sees non-empty text. The toast
        // states the 6 to 20 character range.
        if (StringUtils.isEmpty(password) || !UiUtils.isValidPassword(password)) {
            SystemUtil.showToast("密码要求6~20位之间");
        } else if (captchaEdit.isShown() && captcha.length() == 0) {
            SystemUtil.showToast("请输入验证码");
        } else {
            // A new loading dialog and callback are created for every submit. The callback keeps
            // the password for the success page.
            Dialog dialog = UiUtils.createLoadingDialog(context2, "正在轻松注册...");
            RegisterCallback callback = new RegisterCallback(this, dialog, password);
            RegisterInfo info = new RegisterInfo();
            info.setPassword(password);
            info.setCaptcha(captcha);
            AccountActions.registerAccount(info, callback);
        }
    }

    /**
     * Returning false leaves the back key to the caller, whereas SmsLoginDialog consumes it and
     * pops itself.
     */
    @Override
    public boolean onBackPressed() {
        // 返回键
        return false;
    }

    @Override
    public void onHide() {
        super.onHide();
        // Hides the keyboard opened for the password field; onPause2 below does the same.
        UiUtils.hideKeyboard(passwordEdit);
    }

    @Override
    public void onPause2() {
        super.onPause2();
        UiUtils.hideKeyboard(passwordEdit);
    }

}
