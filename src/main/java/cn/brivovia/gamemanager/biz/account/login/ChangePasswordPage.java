/*
 * Shows a change-password form with current, new and confirmation fields, wires its header buttons
 * and forgot-password link, and validates input before sending a request. Submitting by the button
 * or by Enter in the confirmation field runs submit. Submit checks the fields in a fixed order and
 * stops at the first failure. When every check passes, it creates a loading dialog and passes both
 * passwords to AccountActions with a ChangePasswordCallback, which shows the dialog, reports the
 * result and navigates on success.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * 修改密码画面
 */
public class ChangePasswordPage extends LoginPageBase implements View.OnClickListener,
        View.OnKeyListener {
    /**
     * Confirmation field; Enter pressed here submits the form.
     */
    private EditText confirmEdit;

    public ChangePasswordPage(Context context) {
        super(context, R.layout.account_ucid_changepassword_page);
        initDependencies();

        EditText currentPasswordEdit = (EditText) findViewById2(R.id.account_ucidchangepassword_currentpassword_edittext);
        // Focus starts in the current-password field and the keyboard opens after a delay, so
        // typing can begin at once.
        currentPasswordEdit.requestFocus();

        UiUtils.showKeyboardDelayed();
    }

    @Override
    public void onShow(Object parameters) {
        super.onShow(parameters);

        EditText currentPasswordEdit = (EditText) findViewById2(R.id.account_ucidchangepassword_currentpassword_edittext);
        // Refocuses the current-password field on every show, because the constructor sets focus
        // only once when the page is built.
        UiUtils.focusEditText(currentPasswordEdit);
    }

    private void initDependencies() {
        // 设置标题
        TextView titleTextView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleTextView.setText("修改密码");

        // The header's hide button is hidden here, while INVISIBLE keeps its space in the layout.
        findViewById2(R.id.hideBtn).setVisibility(View.INVISIBLE);

        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.account_ucidchangepassword_submit_button).setOnClickListener(this);
        findViewById2(R.id.account_changepassword_forgetpassword_textview).setOnClickListener(this);

        confirmEdit = (EditText) findViewById2(R.id.account_ucidchangepassword_confirmpassword_edittext);
        confirmEdit.setOnKeyListener(this);

        // Prefills the confirmation field from the session's remembered password only when one is
        // stored.
        if (StringUtils.isNotEmpty(SessionState.rememberedPassword)) {
            confirmEdit.setText(SessionState.rememberedPassword);
        }

        // This listener replaces the page itself as the key listener set above; both submit on the
        // first Enter press, so the behaviour is the same.
        confirmEdit.setOnKeyListener(new ChangePasswordKeyListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHeaderBarBack:
                // Back sends a sliding-menu rebound message on the event bus rather than popping a
                // page.
                eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
                break;

            case R.id.account_ucidchangepassword_submit_button:
                // 修改密码流程：验证当前密码合法性后修改新密码
                submit();
                break;

            case R.id.account_changepassword_forgetpassword_textview:
                AccountComponent component = AccountComponent.getInstance();
                // Opens the forgot-password page, passing the recovery URL as the page parameter.
                component.switchPage(PageId.PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD, "https://account.example/security/forgotpassword/index?appId=APP_ID");
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Ignores key-up and repeats so holding Enter submits only once; the key is never
        // consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return false;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            submit();
        }

        return false;
    }

    /**
     * Reads all three fields fresh on each call, so it always validates what is currently on
     * screen.
     */
    final void submit() {
        EditText currentEdit = (EditText) findViewById2(R.id.account_ucidchangepassword_currentpassword_edittext);
        String currentPassword = currentEdit.getText().toString();

        EditText newEdit = (EditText) findViewById2(R.id.account_ucidchangepassword_newpassword_edittext);
        String newPassword = newEdit.getText().toString();

        EditText confirmPasswordEdit = (EditText) findViewById2(R.id.account_ucidchangepassword_confirmpassword_edittext);
        String confirmPassword = confirmPasswordEdit.getText().toString();

        boolean valid = true;
        // Checks run in order: current password present, new equals confirmation, new password
        // valid, current password valid. Only the first failure shows a toast; for example, an
        // empty current password with mismatched new ones reports only the missing current
        // password.
        if (currentPassword.length() == 0) {
            String errorText = "请输入当前密码";
            app.showAccountToast(errorText, null, R.drawable.toast_icon_sigh, 0, 17);
            valid = false;
        } else if (!newPassword.equals(confirmPassword)) {
            String errorText = "新密码两次输入不一致";
            app.showAccountToast(errorText, null, R.drawable.toast_icon_sigh, 0, 17);
            valid = false;
        } else if (!UiUtils.isValidPassword(newPassword)) {
            String errorText = "新密码要求6~20位之间";
            app.showAccountToast(errorText, null, R.drawable.toast_icon_sigh, 0, 17);
            valid = false;
        } else if (!UiUtils.isValidPassword(currentPassword)) {
            String errorText = "旧密码要求6~20位之间";
            app.showAccountToast(errorText, null, R.drawable.toast_icon_sigh, 0, 17);
            valid = false;
        }
        if (valid) {
            String message = "正在提交请求...";
            // The dialog is only created here; the callback shows and hides it around the request.
            Dialog loadingDialog = UiUtils.createLoadingDialog(context2, message);

            // Current and new passwords go to AccountActions.loginWithCode, and the callback owns
            // both the dialog and the result handling.
            AccountActions.loginWithCode(currentPassword, newPassword, new ChangePasswordCallback(this, loadingDialog));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }
}
