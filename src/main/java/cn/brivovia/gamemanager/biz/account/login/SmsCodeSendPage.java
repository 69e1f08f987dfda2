/*
 * Page where the user types a phone number to request an SMS code, with an optional captcha.
 * onShow accepts either a plain String, as SmsLoginCallback passes for codes 139 and 140, which
 * only fills the phone field, or a JSONObject with phonenum and isNeedCaptcha, as
 * SendSmsCodeCallback builds for code 13, which can also show a captcha. submitSmsCode validates
 * the input and passes it to AccountActions.loginWithPassword with a SmsCodeCallback holding a
 * loading dialog. Back handling and keyboard hiding mirror SmsCodeLoginPage.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.login.view.SmartIconLoginView;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONObject;

/**
 * page to send sms code
 */
public class SmsCodeSendPage extends LoginPageBase implements View.OnClickListener {
    /**
     * Package-private; hidden at start and handed to a CaptchaView when onShow is asked for a
     * captcha.
     */
    LinearLayout captchaLayout;

    private EditText phoneNumberEditText;
    private EditText captchaEditText;

    public SmsCodeSendPage(Context parentActivity) {
        super(parentActivity, R.layout.account_smscode_send_page);
        initDependencies();
    }

    private void initDependencies() {
        TextView tvTitle = (TextView) this.findViewById2(R.id.tvHeaderBarTitle);
        tvTitle.setText("手机号登录");

        RequestParams currentParams = LoginFacade.getCurrentParams();

        // The message view shows the SMS code value of the current request params, or is hidden
        // when there are no params or that value is empty.
        if(currentParams == null || StringUtils.isEmpty(currentParams.getSmsCode())){
            ((TextView)findViewById2(R.id.account_smscode_send_msg_textview)).setVisibility(View.GONE);
        }else{
            ((TextView)findViewById2(R.id.account_smscode_send_msg_textview)).setText(currentParams.getSmsCode());
        }
        // hideBtn is made visible and acts as a sign-up button that switches to the register page.
        this.findViewById2(R.id.hideBtn).setVisibility(View.VISIBLE);
        this.findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        this.findViewById2(R.id.hideBtn).setOnClickListener(this);
        this.findViewById2(R.id.account_smscode_submit_button).setOnClickListener(this);

        // Initialize smart icon login
        initSmartIconLogin();

        // initial captcha related views
        captchaLayout = (LinearLayout) this.findViewById2(R.id.account_section_captcha_linearlayout);
        // While this section is not shown, submitSmsCode does not require a captcha.
        captchaLayout.setVisibility(View.GONE);

        // view instances
        phoneNumberEditText = (EditText) this.findViewById2(R.id.account_smscodesend_phonenum_edittext);
        captchaEditText = (EditText) this.findViewById2(R.id.account_captcha_edittext);

        // Enter in the phone field submits just as the submit button does.
        phoneNumberEditText.setOnKeyListener(new SendPageEnterKeyListener(this));
        UiUtils.showKeyboardDelayed();
    }

    private void initSmartIconLogin() {
        LinearLayout layout = (LinearLayout) this.findViewById2(R.id.account_smarticonlogin_linearlayout);
        SmartIconLoginView smartIconLoginView = new SmartIconLoginView(layout);
        smartIconLoginView.showDefaultUcLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                // The header back button behaves like onBackPressed: it pops the page, then
                // reports the logged-out state if the session is not logged in.
                AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
                // When back, if user not logged in, notify the logged-out state
                if (!SessionState.loggedIn) {
                    AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
                }
                break;
            case R.id.hideBtn:
                // register new user
                eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null),
                        3);
                AccountComponent.getInstance().reportStat("btn_signup```");
                break;
            case R.id.account_smscode_submit_button:
                submitSmsCode();
                break;
            default:
                break;
        }
    }

    /**
     * The captcha is checked before the phone, so a blank captcha is reported even for a wrong
     * number; nothing is sent until both checks pass.
     */
    final void submitSmsCode() {
        String phoneNumber = phoneNumberEditText.getText().toString();
        String captcha = captchaEditText == null ? "" : captchaEditText.getText().toString();
        if (captchaLayout.isShown() && StringUtils.isBlank(captcha)) {
            SystemUtil.showToast("请输入验证码！");
            return;
        }

        if (!AccountUtils.isValidPhone(phoneNumber)) {
            SystemUtil.showToast("请输入正确的手机号码");
            return;
        }

        Dialog loadingDialog = UiUtils.createLoadingDialog(context2, "正在发送短信验证码");

        AccountActions.loginWithPassword(phoneNumber, captcha, new SmsCodeCallback(this, loadingDialog, phoneNumber));

    }

    @Override
    public void onShow(Object params) {
        super.onShow(params);

        // a plain phone number
        if (params != null && params instanceof String) {
            phoneNumberEditText.setText((String) params);
        }

        // phone number with the captcha flag
        if (params != null && params instanceof JSONObject) {
            // This form comes from SendSmsCodeCallback on result code 13.
            JSONObject jsonObject = (JSONObject) params;
            AccountLog.debug("AccountSMSCodeSendPage", "onShown", jsonObject.toString());
            String phone = jsonObject.optString("phonenum");
            // optBoolean yields false when isNeedCaptcha is missing, so no captcha is shown.
            boolean isNeedCaptcha = jsonObject.optBoolean("isNeedCaptcha");
            phoneNumberEditText.setText(phone); // set the phone number

            // should show the captcha
            if (isNeedCaptcha) {
                new CaptchaView(captchaLayout, phone, LoginType.SendSmsCode).show();
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Hiding or pausing the page also hides the keyboard from the phone field.
        UiUtils.hideKeyboard(phoneNumberEditText);
    }

    @Override
    public void onPause2() {
        super.onPause2();
        UiUtils.hideKeyboard(phoneNumberEditText);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press after the page is popped.
        AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
        // When back, if user not logged in, notify the logged-out state
        if (!SessionState.loggedIn) {
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
        return true;
    }
}
