/*
 * Runs the account login page. It fills the account and password inputs from the session or the
 * stored login history, shows an optional message from the current request parameters, and wires
 * register, forgot-password, back and login actions. It also lets the user open a dropdown of past
 * accounts and delete entries from it. Login reads and checks the inputs, then sends a LoginInfo
 * through AccountActions with a callback that owns a fresh loading dialog. The usernameMode flag
 * decides whether the password sent comes from the password field or from a value stored earlier
 * by setCurrentInput. The dropdownOpen flag tracks whether the history list is visible.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountActions;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.LoginType;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.loginhistory.LoginHistoryAdapter;
import cn.brivovia.gamemanager.biz.account.login.view.SmartIconLoginView;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.sync.store.UcidHistoryDao;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"UseSparseArrays"})
public class UcidLoginPage extends LoginPageBase implements View.OnClickListener {
    // True while the history list is visible; toggleHistory flips it and collapseHistory clears
    // it.
    boolean dropdownOpen = false;
    // Account text captured when the dropdown opens; the history row whose nickname equals it gets
    // key 3 set to true.
    private String selectedAccount = "";
    ListView historyList = null;
    // Adapter for the current dropdown rows; it is rebuilt on every open and refreshed after a
    // deletion.
    private LoginHistoryAdapter historyAdapter = null;

    // View type ids handed to the history adapter.
    private static final int[] viewTypes = new int[]{0, 1};

    // When true, getPassword returns savedAccount instead of the field text and login skips the
    // password check. It is set from the session or the first history record and cleared by Delete
    // in the password field.
    boolean usernameMode = true;
    TextWatcher accountWatcher;
    private TextWatcher passwordWatcher;
    EditText accountEdit;
    EditText passwordEdit;
    LinearLayout captchaLayout;
    private EditText captchaEdit;
    // Trimmed account text last read from the field, or the account last written to it.
    private String typedAccount = "";
    // Value returned as the password while usernameMode is on; setCurrentInput stores it.
    private String savedAccount = "";
    // Last password field text, refreshed by getPassword; setCurrentInput writes it when
    // usernameMode is off.
    String password = "";
    MessageBox dialog;

    // Lets the history list handlers of this package remove an entry.
    static void removeHistoryItem(UcidLoginPage page, ArrayList historyItems, int index, List historyAccounts) {
        page.removeHistory(historyItems, index, historyAccounts);
    }

    public UcidLoginPage(Context context) {
        super(context, R.layout.account_ucid_login_page);
        initViews();
    }

    private void initViews() {
        // 设置标题
        TextView titleTextView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleTextView.setText("Acme号登录");

        // The message line shows the request parameters' SMS code text only when parameters exist
        // and that text is not blank; otherwise the line is removed from the layout.
        RequestParams component = LoginFacade.getCurrentParams();
        if (component == null || StringUtils.isBlank(component.getSmsCode())) {
            TextView msgTextView = (TextView) findViewById2(R.id.account_ucidlogin_msg_textview);
            msgTextView.setVisibility(View.GONE);
        } else {
            TextView msgTextView = (TextView) findViewById2(R.id.account_ucidlogin_msg_textview);
            msgTextView.setText(component.getSmsCode());
        }

        findViewById2(R.id.hideBtn).setVisibility(View.VISIBLE);

        // The session's last account serves as the selection reference until the dropdown is
        // opened.
        selectedAccount = SessionState.lastAccount;

        historyList = (ListView) findViewById2(R.id.account_ucidlogin_history_listview);
        accountEdit = (EditText) findViewById2(R.id.account_ucidlogin_account_edittext);
        passwordEdit = (EditText) findViewById2(R.id.account_ucidlogin_passowrd_edittext);

        captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        // The captcha section starts hidden; login requires a captcha only while this section is
        // shown.
        captchaLayout.setVisibility(View.GONE);
        captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);

        bindClickListeners();

        initSmartLogin();

        // Both watchers must exist before initAccountInput attaches them to the fields.
        accountWatcher = createAccountWatcher();
        passwordWatcher = createPasswordWatcher();

        initAccountInput(passwordWatcher, accountWatcher);
    }

    private void bindClickListeners() {
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.hideBtn).setOnClickListener(this);
        findViewById2(R.id.account_ucidlogin_login_history_imageView).setOnClickListener(this);
        findViewById2(R.id.account_ucidlogin_forgetpassword_textview).setOnClickListener(this);
        findViewById2(R.id.account_ucidlogin_login_button).setOnClickListener(this);

        // 用户中心登陆页 背景的点击
        findViewById2(R.id.account_ucidlogin_linearlayout).setOnClickListener(this);
    }

    // Chooses starting inputs in priority order. With a session account, the typed account is that
    // account, the mode is off and the password is empty. Otherwise the first history record
    // supplies the nickname as account and its phone as the stored input, with the mode on only
    // when a phone exists. With neither, all inputs are empty. For example, a first record with a
    // phone stores that phone in savedAccount, and getPassword returns it.
    private void initAccountInput(TextWatcher accountWatcher, TextWatcher passwordWatcher) {
        ArrayList histories = getHistoryAccounts();
        if (StringUtils.isNotEmpty(SessionState.ucAccount)) {
            setTypedAccount(SessionState.ucAccount);
            // The mode is set before setCurrentInput because that call stores into savedAccount or
            // password according to the mode.
            setUsernameMode(false);
            setCurrentInput("");

        } else if (histories != null && histories.size() > 0) {
            // 取第一条
            UserRecord userLoginInfo = (UserRecord) histories.get(0);
            if (userLoginInfo != null) {
                if (TextUtils.isEmpty(userLoginInfo.getPhone())) {
                    setUsernameMode(false);
                } else {
                    setUsernameMode(true);
                }

                setTypedAccount(userLoginInfo.getNickname());
                setCurrentInput(userLoginInfo.getPhone());
            }

        } else {
            setUsernameMode(false);
            setTypedAccount("");
            setCurrentInput("");
        }

        ImageView imageView = (ImageView) findViewById2(R.id.account_ucidlogin_login_history_imageView);
        // The history arrow shows only with two or more records; with exactly two, its height is
        // scaled by integer math, so 90 becomes 90 * 2 / 3 = 60.
        if (histories == null || histories.size() <= 1) {
            imageView.setVisibility(View.GONE);
        } else {

            if (histories.size() == 2) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = layoutParams.height * 2 / 3;
                imageView.setLayoutParams(layoutParams);
            }
            imageView.setVisibility(View.VISIBLE);
        }

        accountEdit.addTextChangedListener(accountWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);

        // Enter in the password or captcha field starts login; Delete in the password field also
        // turns usernameMode off.
        passwordEdit.setOnKeyListener(new PasswordKeyListener(this));
        captchaEdit.setOnKeyListener(new CaptchaKeyListener(this));
    }

    private TextWatcher createPasswordWatcher() {
        return new ErrorHideWatcher(this);
    }

    private TextWatcher createAccountWatcher() {
        return new MaskedPasswordWatcher(this);
    }

    private void initSmartLogin() {
        LinearLayout layout = (LinearLayout) findViewById2(R.id.account_smarticonlogin_linearlayout);
        // Fills the smart-login area with the default phone-login view.
        new SmartIconLoginView(layout).showDefaultPhoneLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                AccountComponent component = AccountComponent.getInstance();
                // Pops back by the component's pending-request count and, if the session is not
                // logged in, notifies listeners of the unlogged state; onBackPressed repeats this.
                int backIndex = component.getPendingRequests();
                AccountComponent.getInstance().popPage(Integer.valueOf(backIndex));
                if (!SessionState.loggedIn) {
                    AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
                }
                break;

            case R.id.hideBtn:
                eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null), 3);
                AccountComponent.getInstance().reportStat("btn_signup```");
                break;

            case R.id.account_ucidlogin_linearlayout:
                // Tapping the page background closes an open dropdown.
                collapseHistory();
                break;

            case R.id.account_ucidlogin_login_history_imageView:
                toggleHistory(v);
                break;

            case R.id.account_ucidlogin_forgetpassword_textview:
                AccountComponent component2 = AccountComponent.getInstance();
                component2.switchPage(PageId.PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD, "https://account.example/security/forgotpassword/index?appId=APP_ID");
                break;

            case R.id.account_ucidlogin_login_button:
                login();
                break;
        }
    }

    final void login() {
        // The stat is reported only when no captcha is shown, the user is not logged in and the
        // login type is the default.
        if (!captchaLayout.isShown() && !AccountComponent.getInstance().isLoggedIn()
                && AccountComponent.getInstance().getLoginType() == LoginType.DEFAULT_LOGIN) {
            AccountComponent.getInstance().reportStat("btn_signin`gd``");
        }

        // Reads and trims the account field, also storing it in typedAccount.
        String account = initDependencies();
        // Returns savedAccount in usernameMode, otherwise the password field text.
        String password = getPassword();
        if (!checkAccount(account)) {
            return;
        }
        // The password check is skipped in usernameMode, where the stored value is sent unchecked.
        if (!isUsernameMode()) {
            if (!checkPassword(password)) {
                return;
            }
        }

        String captcha = "";
        if (captchaEdit != null) {
            captcha = captchaEdit.getText().toString();
        }

        // A visible captcha section with an empty entry stops here with a toast, and no request is
        // sent.
        if (captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
            SystemUtil.showToast("请输入验证码！");
        } else {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setPhoneNumber(account);
            loginInfo.setLoginType(0);
            loginInfo.setPassword(password);
            loginInfo.setAutoLogin(true);
            loginInfo.setNeedCaptcha(true);
            loginInfo.setCaptcha(captcha);
            // Retry count is 1 in usernameMode and 0 otherwise; the captcha is always attached,
            // empty when the section is hidden.
            loginInfo.setRetryCount(isUsernameMode() ? 1 : 0);

            AccountActions.loginAccount(loginInfo, createLoginCallback());
        }
    }

    // Each attempt gets a new loading dialog, owned by its LoginResultHandler.
    private AccountCallback createLoginCallback() {
        String message = "正在轻松登录...";
        Dialog loadingDialog = UiUtils.createLoadingDialog(context2, message);
        return new LoginResultHandler(this, loadingDialog);
    }

    // Checks that the password is not empty, then applies UiUtils.isValidPassword; the 6 to 20
    // range appears only in the toast text.
    private boolean checkPassword(String password) {
        if (StringUtils.isEmpty(password)) {
            SystemUtil.showToast("请输入密码");
            return false;
        } else if (!UiUtils.isValidPassword(password)) {
            SystemUtil.showToast("密码要求6~20位之间");
            return false;
        }
        return true;
    }

    // The account must be non-empty and free of spaces; the input arrives trimmed, so only inner
    // spaces fail here, for example "a b".
    private boolean checkAccount(String username) {
        if (StringUtils.isEmpty(username)) {
            SystemUtil.showToast("请输入用户名");
            return false;
        } else if (username.contains(" ")) {
            SystemUtil.showToast("用户名不能包含空格");
            return false;
        }
        return true;
    }

    // Closing just hides the list and resets the arrow. Opening rebuilds the rows from stored
    // history each time and skips records whose nickname is empty or contains '#', adding each
    // kept record to historyAccounts at the same index as its row. Each row map holds key 1 for
    // the nickname, key 2 for the remark and key 3 for whether it matches the current account
    // text.
    private void toggleHistory(View v) {
        ImageView imageView = (ImageView) v;
        if (dropdownOpen) {
            imageView.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
            historyList.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_up));
            historyList.setVisibility(View.VISIBLE);
            selectedAccount = accountEdit.getText().toString();

            ArrayList historyItems = new ArrayList();
            List historyAccounts = new ArrayList();
            List accounts = getHistoryAccounts();

            Iterator iterator = accounts.iterator();
            while (iterator.hasNext()) {
                HashMap item = new HashMap();
                UserRecord info = (UserRecord) iterator.next();
                String nickname = info.getNickname();

                // 过滤昵称为空或含有#的账号
                if (StringUtils.isNotEmpty(nickname) && !nickname.contains("#")) {
                    historyAccounts.add(info);
                    item.put(1, info.getNickname());
                    item.put(2, info.getRemark());
                    if (selectedAccount != null && selectedAccount.equals(nickname)) {
                        item.put(3, true);
                    } else {
                        item.put(3, false);
                    }
                    historyItems.add(item);
                }
            }
            AccountListHandler handler = new AccountListHandler(this, historyItems, historyAccounts, imageView);
            historyAdapter = new LoginHistoryAdapter(context2, viewTypes, historyItems, handler);
            historyList.setAdapter(historyAdapter);
        }

        // Flipped after either branch so it matches the list's new visibility.
        dropdownOpen = !dropdownOpen;
    }

    // Reads every stored account record from the SDK config store.
    private ArrayList getHistoryAccounts() {
        return SingletonProvider.getSdkConfig().listAllAccounts();
    }

    // Deletes the account named in row key 1 from storage. Only when that reports success are the
    // row and its record removed at the same index and the adapter refreshed, so the two lists
    // stay aligned.
    private void removeHistory(ArrayList historyItems, int index, List historyAccounts) {
        // 删除纪录
        String aiAccount = ((HashMap) historyItems.get(index)).get(Integer.valueOf(1)).toString();
        if (deleteAccount(aiAccount)) {
            historyItems.remove(index);
            UserRecord userLoginInfo = (UserRecord) historyAccounts.remove(index);
            String delAccount = userLoginInfo.getNickname();
            historyAdapter.setItems(historyItems);
            historyAdapter.notifyDataSetChanged();

            if (historyItems.size() <= 0 || historyItems.size() >= 5) {
            }

            if (SessionState.ucAccount.equals(delAccount)) {
            }
        }
    }

    // Marks the nickname deleted in the config table and also deletes it from device info; both
    // run every time. Success means either one succeeded; for example, 0 rows marked with a
    // successful device delete still returns true.
    private boolean deleteAccount(String nickname) {
        UcidHistoryDao configTable = SingletonProvider.getSdkConfig();
        UserRecord account = new UserRecord();
        account.setNickname(nickname);
        int accountDelFlag = configTable.markAccountDeleted(account);
        boolean deviceAccountDelFlag = SingletonProvider.getDeviceInfo().deleteUser(nickname);

        return deviceAccountDelFlag || (accountDelFlag > 0 ? true : false);
    }

    @Override
    public boolean onBackPressed() {
        AccountComponent component = AccountComponent.getInstance();
        int backIndex = component.getPendingRequests();
        AccountComponent.getInstance().popPage(Integer.valueOf(backIndex));
        if (!SessionState.loggedIn) {
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
        // Returning true reports back as handled once the page has been popped.
        return true;
    }

    // Reads the account field, trims it, stores the result in typedAccount and returns it.
    public String initDependencies() {
        typedAccount = accountEdit.getText().toString().trim();
        return typedAccount;
    }

    // Stores the account at once, but the field text is set later on the UI thread by SetTextTask.
    public void setTypedAccount(String namAccount) {
        typedAccount = namAccount;
        TaskExecutor.runOnUiThread(new SetTextTask(this, namAccount));
    }

    // Always refreshes password from the field, then returns savedAccount in usernameMode or the
    // field text otherwise.
    public String getPassword() {
        password = passwordEdit.getText().toString();
        if (usernameMode) {
            return savedAccount;
        } else {
            return password;
        }
    }

    // Stores into savedAccount or password according to the current mode, so set the mode first;
    // the field update is posted to the UI thread.
    public void setCurrentInput(String account) {
        if (usernameMode) {
            savedAccount = account;
        } else {
            password = account;
        }

        TaskExecutor.runOnUiThread(new ResetPasswordFieldTask(this, account));
    }

    public boolean isUsernameMode() {
        return usernameMode;
    }

    public void setUsernameMode(boolean flag) {
        usernameMode = flag;
    }

    // Does nothing when the dropdown is closed; otherwise it hides the list, resets the arrow and
    // clears the flag.
    private void collapseHistory() {
        if (dropdownOpen) {
            ImageView imageView = (ImageView) findViewById2(R.id.account_ucidlogin_login_history_imageView);
            imageView.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
            historyList.setVisibility(View.GONE);
            dropdownOpen = false;
        }
    }
}
