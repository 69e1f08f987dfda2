/*
 * Dialog page where the user enters a phone number, plus a captcha when one is needed, to request
 * an SMS code. The constructor wires the title, description, close, signup and submit controls and
 * hides the captcha section. Submit can be reached from the button or from EnterKeyListener; it
 * validates the input and sends the request with a CaptchaSendCallback, which reacts to the
 * server's answer. onShow accepts either a plain phone string or a JSON object holding phonenum
 * and isNeedCaptcha, as SendSmsCallback sends, and pre-fills the form. Hiding or pausing the page
 * closes the keyboard.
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
import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login.LoginPageBase;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.login.view.LoginTypeBinder;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONObject;

public class SmsCodeSendDialog extends LoginPageBase implements View.OnClickListener {
    private EditText phoneInput;
    private EditText captchaInput;
    /**
     * Package-visible so CaptchaSendCallback and CaptchaShowRunnable can read and show it. Submit
     * treats a visible section as requiring a captcha.
     */
    LinearLayout captchaLayout;

    public SmsCodeSendDialog(Context context) {
        super(context, R.layout.account_smscode_send_dialog_page);
        pageType = PageType.TYPE_DIALOG;
        initDependencies();
    }

    private void initDependencies() {
        // The title, the description and the close listener are set only while a login is in
        // progress and has current params. Otherwise the close button gets no listener here.
        if (LoginFacade.isLoginStarted()) {
            RequestParams requestParams = LoginFacade.getCurrentParams();
            if (requestParams != null) {
                ((TextView) findViewById2(R.id.account_dialog_title)).setText(requestParams.getCaptcha());//设置弹出页面的标题
                ((TextView) findViewById2(R.id.account_login_info)).setText(requestParams.getSmsCode());//设置弹出页面的描述文字
                findViewById2(R.id.account_dialog_close).setOnClickListener(this);//找到关闭按钮
            }
        }
        findViewById2(R.id.btn_signup).setOnClickListener(this);//找到注册按钮
        findViewById2(R.id.account_smscode_submit_button).setOnClickListener(this);//找到提交按钮
        bindSmartLogin();
        captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);//找到验证码区域
        // Starts hidden. onShow's isNeedCaptcha path shows it, and so does CaptchaShowRunnable
        // after a code 12 or 13 response.
        captchaLayout.setVisibility(View.GONE);
        phoneInput = (EditText) findViewById2(R.id.account_smscodesend_phonenum_edittext);
        captchaInput = (EditText) findViewById2(R.id.account_captcha_edittext);
        phoneInput.setOnKeyListener(new EnterKeyListener(this));
        UiUtils.showKeyboardDelayed();
    }

    private void bindSmartLogin() {
        TextView textView = (TextView) findViewById2(R.id.account_smarticonlogin_textview);
        new LoginTypeBinder(textView).bindUcLogin(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_dialog_close:
                // Closing pops pages for the pending request count. When no session is logged in,
                // it also reports UNLOGINED.
                AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
                if (!SessionState.loggedIn) {
                    AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
                    return;
                }
                break;
            case R.id.btn_signup:
                eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null), 3);
                AccountComponent.getInstance().reportStat("btn_signup```");
                return;
            case R.id.account_smscode_submit_button:
                submit();
                return;
            default:
                return;
        }
    }

    /**
     * Package-private so EnterKeyListener can call it.
     */
    final void submit() {
        String phone = phoneInput.getText().toString();
        // The captcha starts as an empty string, so the request always gets a non-null value even
        // when the captcha field is absent.
        String captcha = "";
        if (captchaInput != null) {
            captcha = captchaInput.getText().toString();
        }
        // A captcha is demanded only when its section is actually on screen, because isShown also
        // checks ancestors. For example, after a code 13 response the section is visible, so
        // submitting with an empty captcha stops here with a toast and sends nothing.
        if (captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
            SystemUtil.showToast("请输入验证码！");
        } else if (AccountUtils.isValidPhone(phone)) {
            Dialog dialog = UiUtils.createLoadingDialog(context2, "正在发送短信验证码");
            // The callback receives the same validated phone and forwards it to the SMS login page
            // on success.
            AccountActions.loginWithPassword(phone, captcha, new CaptchaSendCallback(this, dialog, phone));
        } else {
            SystemUtil.showToast("请输入正确的手机号码");
        }
    }


    @Override
    public void onShow(Object obj) {
        super.onShow(obj);
        // A String payload becomes the phone number. Null and other non-JSON payloads leave the
        // field unchanged.
        if (!((obj == null) || (!(obj instanceof String)))) {
            phoneInput.setText((String) obj);
        }
        if ((obj != null) && ((obj instanceof JSONObject))) {
            JSONObject json = (JSONObject) obj;
            AccountLog.debug("AccountSMSCodeSendPage", "onShown", json.toString());
            String phone = json.optString("phonenum");
            boolean isNeedCaptcha = json.optBoolean("isNeedCaptcha");
            phoneInput.setText(phone);
            // With isNeedCaptcha set, the section is shown and a captcha is loaded for the phone
            // at once, so the next submit needs it. Without it, the section keeps its current
            // visibility.
            if (isNeedCaptcha) {
                captchaLayout.setVisibility(View.VISIBLE);
                CaptchaView captchaView = new CaptchaView(captchaLayout, phone, LoginType.SendSmsCode);
                captchaView.refreshCaptcha(phone, null);
            }
        }
        // Focus is requested on every show, so the phone field takes input first.
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
    }

    @Override
    public void onHide() {
        super.onHide();
        UiUtils.hideKeyboard(phoneInput);
    }

    @Override
    public void onPause2() {
        super.onPause2();
        UiUtils.hideKeyboard(phoneInput);
    }
}
