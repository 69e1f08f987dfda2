/*
 * Page where the user enters the SMS code sent to a phone number and logs in, with an optional
 * captcha and a timed resend button. The phone number arrives as the String parameter of onShow
 * and appears only in the hint, masked when it has 11 characters. Login goes through submitLogin
 * to AccountActions.loginAccount with a SmsLoginCallback, and resending goes through sendSmsCode
 * with a SendSmsCodeCallback; both callbacks reach into this page's package-private views. A
 * java.util.Timer drives the resend countdown, and its ticks are reposted to the main thread
 * through mainHandler to update countdownSeconds and sendSmsCodeButton.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.LoginType;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login.view.SmartIconLoginView;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.Timer;

/**
 * Sms code login
 */

public class SmsCodeLoginPage extends LoginPageBase implements View.OnClickListener {
    /**
     * Package-private so ClearSmsCodeTask can empty it after result code 137.
     */
    EditText smsCodeEditText;
    Button sendSmsCodeButton;
    // verification code
    LinearLayout captchaLayout;
    /**
     * Captcha input; pressing Enter in it also submits the login.
     */
    private EditText captchaEditText;

    // countdown
    int countdownSeconds = 60;
    /**
     * Non-null only while a countdown runs; stopCountdown uses null to tell that nothing is
     * running.
     */
    private Timer countdownTimer = null;
    // phone number
    private String phoneNumber = "";

    /**
     * Timer tasks run on the Timer's own thread, so ticks are posted here to touch views on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SmsCodeLoginPage(Context context) {
        super(context, R.layout.account_smscode_login_page);
        initViews();
    }

    @Override
    public void onShow(Object params) {
        super.onShow(params);

        // A non-String parameter keeps the number from the previous show, which starts out empty.
        if (params instanceof String) {
            phoneNumber = (String) params;
        }

        String text = phoneNumber;
        // An 11-character number is masked, keeping the first 3 and last 4 characters: 12345678901
        // becomes 123****8901; other lengths are shown as given.
        if (text.length() == 11) {
            text = text.substring(0, text.length() - 8) + "****" + text.substring(text.length() - 4, text.length());
        }
        String msg = String.format("正在向 %s 发送验证码", text);
        TextView sendSmsCodeHintTextView = (TextView) findViewById2(R.id.account_smscodelogin_sendsmscodehint_textview);
        sendSmsCodeHintTextView.setText(msg);
    }

    private void initViews() {
        TextView tvTitle = (TextView) this.findViewById2(R.id.tvHeaderBarTitle);
        tvTitle.setText("手机号登录");

        // The message view is hidden when there are no current request params or their SMS code
        // value is empty; otherwise it shows that value.
        RequestParams requestParams = LoginFacade.getCurrentParams();
        if(requestParams == null || StringUtils.isEmpty(requestParams.getSmsCode())){
            ((TextView)findViewById2(R.id.account_smscode_login_msg_textview)).setVisibility(View.GONE);
        }else {
            ((TextView)findViewById2(R.id.account_smscode_login_msg_textview)).setText(requestParams.getSmsCode());
        }
        this.findViewById2(R.id.hideBtn).setVisibility(View.VISIBLE);
        this.findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        this.findViewById2(R.id.hideBtn).setOnClickListener(this);
        this.findViewById2(R.id.account_smscodelogin_login_button).setOnClickListener(this);
        sendSmsCodeButton = (Button) findViewById2(R.id.account_smscodelogin_sendsmscode_button);
        sendSmsCodeButton.setOnClickListener(this);
        // The countdown starts as soon as the page is built, so the resend button begins disabled;
        // sendSmsCodeButton must be assigned before this call.
        startCountdown();

        smsCodeEditText = (EditText) findViewById2(R.id.account_smscodelogin_smscode_edittext);
        smsCodeEditText.setOnKeyListener(new SmsCodeEnterKeyListener(this));

        // initial captcha related views
        captchaLayout = (LinearLayout) this.findViewById2(R.id.account_section_captcha_linearlayout);
        // Hidden at first; SmsLoginCallback builds a CaptchaView on this layout for result codes
        // 12 and 13.
        captchaLayout.setVisibility(View.GONE);
        captchaEditText = (EditText) this.findViewById2(R.id.account_captcha_edittext);
        captchaEditText.setOnKeyListener(new CaptchaEnterKeyListener2(this));

        // Initialize smart icon login
        initSmartIconLogin();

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
                AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
                // When back, if user not logged in, notify the logged-out state
                if (!SessionState.loggedIn) {
                    AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
                }
                break;
            case R.id.hideBtn:
                // sign up
                eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null),
                        3);
                AccountComponent.getInstance().reportStat("btn_signup```");
                break;
            case R.id.account_smscodelogin_sendsmscode_button:
                // Restarting the countdown before the request resets it to 60 seconds and disables
                // the button again.
                startCountdown();
                sendSmsCode();
                break;
            case R.id.account_smscodelogin_login_button:
                submitLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Also called by both Enter key listeners. It checks the phone, then the SMS code, then the
     * captcha when its section is visible, stopping at the first failure with a toast; the request
     * is sent only when all checks pass.
     */
    final void submitLogin() {
        String phoneNumber = this.phoneNumber;
        // The stat is reported only when the captcha is hidden, nobody is logged in and the login
        // type is the default; this happens before validation, so rejected attempts count too.
        if (!captchaLayout.isShown() && !AccountComponent.getInstance().isLoggedIn() && AccountComponent.getInstance().getLoginType() == LoginType.DEFAULT_LOGIN) {
            AccountComponent.getInstance().reportStat("btn_signin`gd``");
        }
        if (!AccountUtils.isValidPhone(phoneNumber)) {
            SystemUtil.showToast("手机号码不正确");
            return;
        }

        String smsCode = smsCodeEditText.getText().toString();
        if (StringUtils.isEmpty(smsCode)) {
            SystemUtil.showToast("请输入短信验证码！");
            return;
        }

        String captcha = captchaEditText == null ? "" : captchaEditText.getText().toString();
        if (captchaLayout.isShown() && StringUtils.isBlank(captcha)) {
            SystemUtil.showToast("请输入图形验证码！");
            return;
        }

        // Login with sms code
        LoginInfo loginInfo = new LoginInfo();
        // Apart from the phone, SMS code and captcha, every field gets a fixed value;
        // SmsLoginCallback reads the phone number from the LoginInfo it receives to build a
        // captcha or reopen the send page.
        loginInfo.setPhoneNumber(phoneNumber);
        loginInfo.setLoginType(3);
        loginInfo.setSmsCode(smsCode);
        loginInfo.setAutoLogin(true);
        loginInfo.setNeedCaptcha(true);
        loginInfo.setCaptcha(captcha);
        loginInfo.setRetryCount(0);
        loginInfo.setSkipCaptcha(false);
        // The callback's showLoading and hideLoading show and dismiss the loading dialog created
        // below.
        AccountActions.loginAccount(loginInfo, createLoginCallback());
    }

    private AccountCallback createLoginCallback() {
        Dialog loadingDialog = UiUtils.createLoadingDialog(context2, "正在轻松登录...");

        return new SmsLoginCallback(this, loadingDialog);
    }

    /**
     * Requests a new SMS code for the number on display, checking the captcha first and the phone
     * second, the reverse of submitLogin; the result goes to SendSmsCodeCallback.
     */
    private void sendSmsCode() {
        String captcha = captchaEditText == null ? "" : captchaEditText.getText().toString();
        if (captchaLayout.isShown() && StringUtils.isBlank(captcha)) {
            SystemUtil.showToast("请输入验证码！");
            return;
        }

        String phone = this.phoneNumber;
        if(AccountUtils.isValidPhone(phone)){
            AccountActions.loginWithPassword(phone, captcha, createSendCallback(phone));
        }else{
            SystemUtil.showToast("请输入正确的手机号码");
        }
    }

    private AccountCallback createSendCallback(String phone) {
        Dialog loadingDialog = UiUtils.createLoadingDialog(context2, "正在发送短信验证码");

        return new SendSmsCodeCallback(this, loadingDialog, phone);
    }

    /**
     * Returning true marks the back press as handled here, after the page is popped and, when not
     * logged in, the logged-out state is reported.
     */
    @Override
    public boolean onBackPressed() {
        AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
        // When back, if user not logged in, notify the logged-out state
        if (!SessionState.loggedIn) {
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
        return true;
    }

    /**
     * Called on the Timer thread by CountdownTimerTask; the actual update runs later on the main
     * thread.
     */
    final void onCountdownTick() {
        mainHandler.post(new CountdownTick(this));
    }

    /**
     * A running countdown is stopped first, which also resets countdownSeconds to 60. With no
     * delay and a 1000 ms period, the first tick shows 60 at once, the 60th shows 1 at about 59 s,
     * and the 61st finds 0 and stops the timer.
     */
    public void startCountdown() {
        if (countdownTimer != null) {
            stopCountdown();
        }

        sendSmsCodeButton.setEnabled(false);
        countdownTimer = new Timer();
        countdownTimer.schedule(new CountdownTimerTask(this), 0, 1000);
    }

    /**
     * Does nothing when no timer is running; otherwise it cancels the timer, resets the count to
     * 60 and re-enables the resend button.
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownSeconds = 60;
            sendSmsCodeButton.setText("重新发送");
            sendSmsCodeButton.setEnabled(true);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        UiUtils.hideKeyboard(smsCodeEditText);
    }

    @Override
    public void onPause2() {
        super.onPause2();
        UiUtils.hideKeyboard(smsCodeEditText);
    }
}
