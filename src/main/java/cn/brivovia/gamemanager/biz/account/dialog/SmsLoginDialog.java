/*
 * Dialog page for logging in with a phone number and an SMS code, plus a captcha once the captcha
 * section is visible. The phone number arrives through onShow. A java.util.Timer counts down on
 * the send-code button, keeping it disabled. The countdown starts when the page is built and
 * restarts each time a code is requested. submitLogin validates the inputs and calls
 * AccountActions.loginAccount with a LoginCallback2. requestSmsCode validates the inputs and calls
 * AccountActions.loginWithPassword with a SendSmsCallback. Close and back both pop the page and
 * broadcast UNLOGINED when no session is logged in.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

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
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.login.LoginPageBase;
import cn.brivovia.gamemanager.biz.account.login.view.LoginTypeBinder;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.Timer;

public class SmsLoginDialog extends LoginPageBase implements View.OnClickListener {

    Button sendCodeButton;
    EditText smsCodeEdit;
    /**
     * Package-private because other classes in this package use it. While it is hidden, neither
     * request demands a captcha.
     */
    LinearLayout captchaSection;
    private EditText captchaEdit;

    /**
     * Starting value of the countdown; stopCountdown restores it to 60.
     */
    int countdownSeconds = 60;
    private Timer timer = null;

    /**
     * Does nothing when no timer is running. Otherwise it cancels the timer, resets the count, and
     * re-enables the button with resend text.
     */
    public void stopCountdown() {
        if (null != timer) {
            timer.cancel();
            timer = null;
            this.countdownSeconds = 60;
            sendCodeButton.setText("重新发送");
            sendCodeButton.setEnabled(true);
        }
    }

    /**
     * Starts empty and changes only when onShow receives a String. Both requests pass it through
     * isValidPhone before using it.
     */
    private String phone = "";

    public SmsLoginDialog(Context context) {
        super(context, R.layout.account_smscode_login_dialog_page);
        pageType = PageType.TYPE_DIALOG;
        init();
    }

    /**
     * 初始化页面
     */
    private void init() {
        // The title and info texts come from the current login request. The close button gets its
        // listener only when such a request exists.
        if (LoginFacade.isLoginStarted()) {
            RequestParams rp = LoginFacade.getCurrentParams();
            if (rp != null) {
                ((TextView) findViewById2(R.id.account_dialog_title)).setText(rp.getCaptcha());
                ((TextView) findViewById2(R.id.account_login_info)).setText(rp.getSmsCode());
                findViewById2(R.id.account_dialog_close).setOnClickListener(this);
            }
        }
        findViewById2(R.id.account_smscodelogin_login_button).setOnClickListener(this);

        sendCodeButton = (Button) findViewById2(R.id.account_smscodelogin_sendsmscode_button);
        sendCodeButton.setOnClickListener(this);
        // Starts the countdown at construction, so the send button is disabled from the first
        // display.
        initDependencies();
        this.smsCodeEdit = (EditText) findViewById2(R.id.account_smscodelogin_smscode_edittext);
        this.smsCodeEdit.setOnKeyListener(new SmsCodeEnterListener(this));
        captchaSection = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        // Stays hidden until other code reveals it; see the isShown checks in submitLogin and
        // requestSmsCode.
        captchaSection.setVisibility(View.GONE);

        this.captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);
        initSmartLogin();

        UiUtils.showKeyboardDelayed();
    }

    private void initSmartLogin() {
        TextView textview = (TextView) findViewById2(R.id.account_smarticonlogin_textview);

        new LoginTypeBinder(textview).bindUcLogin(true);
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
            case R.id.btn_signup:
                eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null), 3);
                AccountComponent.getInstance().reportStat("btn_signup```");
                break;
            // Restarts the countdown before sending, so repeated taps stay blocked for a full
            // cycle.
            case R.id.account_smscodelogin_sendsmscode_button:
                initDependencies();
                requestSmsCode();
                break;
            case R.id.account_smscodelogin_login_button:
                submitLogin();
                break;
        }
    }

    /**
     * 登录操作
     */
    final void submitLogin() {
        // Checks run in order: phone, then SMS code, then captcha. The first failure shows a toast
        // and stops, so nothing is sent.
        String phoneText = phone;
        if (!AccountUtils.isValidPhone(phoneText)) {
            SystemUtil.showToast("手机号码不正确");
            return;
        }
        String smsCode = smsCodeEdit.getText().toString();
        if (StringUtils.isBlank(smsCode)) {
            SystemUtil.showToast("请输入短信验证码！");
            return;
        }

        // A missing captcha field counts as an empty captcha. That blocks the login only while the
        // captcha section is shown.
        String captcha = captchaEdit == null ? "" : captchaEdit.getText().toString();
        if (captchaSection.isShown() && StringUtils.isEmpty(captcha)) {
            SystemUtil.showToast("请输入图形验证码！");
            return;
        }

        LoginInfo info = new LoginInfo();
        info.setPhoneNumber(phoneText);
        info.setLoginType(3);
        info.setSmsCode(smsCode);
        info.setAutoLogin(true);
        info.setNeedCaptcha(true);
        info.setCaptcha(captcha);
        info.setRetryCount(0);
        info.setSkipCaptcha(false);
        AccountActions.loginAccount(info, createLoginCallback());
    }

    @SuppressWarnings("deprecation")
    private AccountCallback createLoginCallback() {
        // Each submit builds a new loading dialog and callback, so nothing is shared between
        // attempts.
        Dialog loginDialog = UiUtils.createLoadingDialog(context2, "正在轻松登录...");
        AccountCallback callback = new LoginCallback2(this, loginDialog);
        return callback;
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        // Unlike submitLogin, the captcha is checked before the phone number.
        String captcha = captchaEdit == null ? "" : captchaEdit.getText().toString();
        if (captchaSection.isShown() && StringUtils.isEmpty(captcha)) {
            SystemUtil.showToast("请输入验证码！");
            return;
        }

        String phoneText = phone;
        if (!AccountUtils.isValidPhone(phoneText)) {
            SystemUtil.showToast("请输入正确的手机号码");
            return;
        }

        AccountCallback callback = createSendCodeCallback(phoneText);
        // The code request goes through loginWithPassword with the phone number as the first
        // argument. The callback keeps the phone number for its own use.
        AccountActions.loginWithPassword(phoneText, captcha, callback);

    }

    /**
     * 发送短信验证码回调
     *
     * @param phone 手机号码
     */
    private AccountCallback createSendCodeCallback(String phone) {
        AccountCallback callback;
        @SuppressWarnings("deprecation")
        Dialog dialog = UiUtils.createLoadingDialog(context2, "正在发送短信验证码");
        callback = new SendSmsCallback(this, dialog, phone);
        return callback;
    }

    @Override
    public boolean onBackPressed() {
        AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
        if (!SessionState.loggedIn) {
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
        // Behaves the same as the close button.
        return true;// 直接返回true时，系统返回键将失效
    }

    final void resetCountdownOnUi() {
        // Timer tasks run on the Timer's own background thread. Any view change they cause must
        // therefore be posted to the main thread, which this method does.
        handler.post(new CountdownRunnable(this));
    }

    /**
     * Field initializers run before the constructor body calls init, so this handler exists before
     * any timer starts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 短信验证码初始化
    public void initDependencies() {
        // 开始发起计时器
        if (null != timer)
            stopCountdown();
        // Disables the button before scheduling; the task runs first with no delay, then once per
        // second.
        sendCodeButton.setEnabled(false);
        timer = new Timer();// 实例化Timer类
        timer.schedule(new CountdownTimerTask(this), 0, 1 * 1000);// 开始Timer
    }

    @Override
    public void onShow(Object args) {
        super.onShow(args);
        // Any other argument keeps the previous phone number, which is the empty default at first.
        if (args instanceof String) {
            phone = (String) args;
        }
        String elPhone = phone;
        if (phone.length() == 11) {
            elPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }

    }

    @Override
    public void onHide() {
        super.onHide();
        // Hides the keyboard opened for the SMS code field; onPause2 below does the same.
        UiUtils.hideKeyboard(smsCodeEdit);
    }

    @Override
    public void onPause2() {
        super.onPause2();
        UiUtils.hideKeyboard(smsCodeEdit);
    }

}
