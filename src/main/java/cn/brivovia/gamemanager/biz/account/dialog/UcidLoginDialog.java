/*
 * Runs the account-and-password login page. Construction finds the views, picks the starting
 * account, decides whether a saved password is masked, and attaches the text watchers and key
 * listener. toggleHistory builds the saved-account list on demand, and HistoryItemListener fills
 * the form from it or removes accounts. login() validates the form and passes a LoginInfo to
 * AccountActions with a UcidLoginCallback, which writes results back into this dialog's fields.
 * The maskPassword flag decides whether the password sent is the stored securePassword or the text
 * in the box.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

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
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.sync.store.UcidHistoryDao;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.login.LoginPageBase;
import cn.brivovia.gamemanager.biz.account.loginhistory.LoginHistoryAdapter;
import cn.brivovia.gamemanager.biz.account.login.view.LoginTypeBinder;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ucid登录页面
 * 
 */
public class UcidLoginDialog extends LoginPageBase implements View.OnClickListener {

	EditText accountInput;
	EditText passwordInput;
	LinearLayout captchaLayout;
	TextWatcher accountWatcher;
	private EditText captchaInput;
	MessageBox tipDialog;
	boolean historyOpen = false;
	private String selectedAccount = "";
	ListView historyListView = null;
	private LoginHistoryAdapter historyAdapter = null;
	/**
	 * When true, the password in use is securePassword rather than the typed text.
	 * PasswordMaskWatcher clears this flag on the first edit of the box.
	 */
	boolean maskPassword = true;
	private TextWatcher passwordWatcher;
	/**
	 * account caches the trimmed account text from initDependencies, and securePassword holds the
	 * saved password while masked.
	 */
	private String account = "", securePassword = "";
	/**
	 * plainPassword mirrors the box while unmasked. PasswordMaskWatcher and getPassword keep it
	 * updated.
	 */
	String plainPassword = "";

	/**
	 * Row type ids handed to the history adapter.
	 */
	private static final int[] rowTypes = new int[] { 0, 1 };

	public UcidLoginDialog(Context context) {
		super(context, R.layout.account_ucid_login_dialog_page);
		pageType = PageType.TYPE_DIALOG;
		initView();
	}

	private void initView() {
		// While a login flow is running, the title and info lines take their text from the flow's
		// current request params.
		if (LoginFacade.isLoginStarted()) {
			RequestParams params = LoginFacade.getCurrentParams();
			if (params != null) {
				((TextView) findViewById2(R.id.account_dialog_title)).setText(params.getCaptcha());
				((TextView) findViewById2(R.id.account_login_info)).setText(params.getSmsCode());
			}
		}
		selectedAccount = SessionState.lastAccount;
		historyListView = (ListView) findViewById2(R.id.account_ucidlogin_history_listview);
		accountInput = (EditText) findViewById2(R.id.account_ucidlogin_account_edittext);
		passwordInput = (EditText) findViewById2(R.id.account_ucidlogin_passowrd_edittext);
		captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
		captchaLayout.setVisibility(View.GONE);
		captchaInput = (EditText) findViewById2(R.id.account_captcha_edittext);
		bindClickListeners();
		initSmartLogin();
		// The names cross twice: accountWatcher holds a PasswordMaskWatcher and passwordWatcher a
		// ClearCaptchaWatcher, but initAccountInput receives them in reverse order. As a result
		// the account box gets ClearCaptchaWatcher and the password box gets PasswordMaskWatcher.
		accountWatcher = createPasswordWatcher();
		passwordWatcher = createClearCaptchaWatcher();
		initAccountInput(passwordWatcher, accountWatcher);
	}

	private void bindClickListeners() {
		findViewById2(R.id.account_dialog_close).setOnClickListener(this);
		findViewById2(R.id.btn_signup).setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_login_history_imageView).setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_forgetpassword_textview).setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_login_button).setOnClickListener(this);
		findViewById2(R.id.account_ucidlogin_linearlayout).setOnClickListener(this);
	}

	private void initAccountInput(final TextWatcher accountWatcher, final TextWatcher passwordWatcher) {
		ArrayList<UserRecord> historyAccounts = SingletonProvider.getSdkConfig().listAllAccounts();
		// The starting account is SessionState.ucAccount if it is non-empty, else the first saved
		// record, else empty fields. Only the saved-record path can leave the password masked.
		if (StringUtils.isNotEmpty(SessionState.ucAccount)) {
			setAccount(SessionState.ucAccount);
			setMaskPassword(false);
			setPassword("");
		}

		else if (historyAccounts != null && historyAccounts.size() > 0) {
			UserRecord u = historyAccounts.get(0);
			if (u != null) {
				if (TextUtils.isEmpty(u.getPhone())) {
					setMaskPassword(false);
				} else
					setMaskPassword(true);
				setAccount(u.getNickname());
				setPassword(u.getPhone());
			}

		} else {
			setMaskPassword(false);// 首次登陆
			setAccount("");
			setPassword("");
		}

		ImageView v = (ImageView) findViewById2(R.id.account_ucidlogin_login_history_imageView);
		// The history arrow shows only when more than one account is saved. With exactly two, its
		// height drops to two thirds using integer math, so 48 becomes 32.
		if (null != historyAccounts && historyAccounts.size() > 1) {
			if (historyAccounts.size() == 2) {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				params.height = params.height * 2 / 3;
				v.setLayoutParams(params);
			}
			v.setVisibility(View.VISIBLE);
		} else
			v.setVisibility(View.GONE);
		accountInput.addTextChangedListener(accountWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
		passwordInput.setOnKeyListener(new UcidKeyListener(this));
	}

	private TextWatcher createClearCaptchaWatcher() {
		return new ClearCaptchaWatcher(this);
	}

	private TextWatcher createPasswordWatcher() {
		return new PasswordMaskWatcher(this);
	}

	private void initSmartLogin() {
		TextView loginSmsBtn = (TextView) findViewById2(R.id.account_smarticonlogin_textview);
		new LoginTypeBinder(loginSmsBtn).bindPhoneLogin(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_dialog_close:
			// Close and back share the same exit: pop the page, then report UNLOGINED unless
			// loggedIn is set.
			AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
			if (!SessionState.loggedIn)
				AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
			break;
		case R.id.btn_signup:
			eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null), 3);
			AccountComponent.getInstance().reportStat("btn_signup```");
			break;
		case R.id.account_ucidlogin_linearlayout:
			collapseHistory();
			break;

		case R.id.account_ucidlogin_login_history_imageView:
			toggleHistory(v);
			break;
		case R.id.account_ucidlogin_forgetpassword_textview:
			AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD,
					"https://id.uc.cn/security/forgotpassword/index?appId=APP_ID_PLACEHOLDER");
			break;
		case R.id.account_ucidlogin_login_button:
			login();
			break;

		}
	}

	final void login() {
		// initDependencies also caches the trimmed account text in the account field.
		String accountStr = initDependencies(), pwd = getPassword();
		boolean maskPwd = getMaskPassword();
		if (!validateAccount(accountStr)) {
			return;
		}
		// Password rules are skipped while masked, because the value is the saved password rather
		// than typed text.
		if (!maskPwd && !validatePassword(pwd)) {
			return;
		}
		String captchaCode = captchaInput == null ? "" : captchaInput.getText().toString();
		// A captcha is required only while the captcha section is on screen. ShowCaptchaTask shows
		// it after codes 12 and 13, and an account edit hides it again.
		if (captchaLayout.isShown() && StringUtils.isEmpty(captchaCode)) {
			SystemUtil.showToast("请输入验证码！");
			return;
		}
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setPhoneNumber(accountStr);
		loginInfo.setLoginType(0);
		loginInfo.setPassword(pwd);
		loginInfo.setAutoLogin(true);
		loginInfo.setNeedCaptcha(true);
		loginInfo.setCaptcha(captchaCode);
		// retryCount is 1 when the masked saved password is sent and 0 for a typed one.
		int retryCount = this.maskPassword ? 1 : 0;
		loginInfo.setRetryCount(retryCount);
		AccountActions.loginAccount(loginInfo, createLoginCallback());
	}

	private AccountCallback createLoginCallback() {
		// A new loading dialog is made for each login, and the callback shows and dismisses it.
		Dialog loginDialog = UiUtils.createLoadingDialog(context2, "正在轻松登录...");
		AccountCallback callback = new UcidLoginCallback(this, loginDialog);
		return callback;
	}

	/**
	 * Returns true only for a non-empty password that passes UiUtils.isValidPassword; otherwise a
	 * toast gives the reason.
	 */
	private boolean validatePassword(String pwd) {
		if (StringUtils.isEmpty(pwd)) {
			SystemUtil.showToast("请输入密码");
		} else if (!UiUtils.isValidPassword(pwd)) {
			SystemUtil.showToast("密码要求6~20位之间");
		} else
			return true;
		return false;

	}

	/**
	 * initDependencies has already trimmed the account, so only an inner space fails the space
	 * check.
	 */
	private boolean validateAccount(String account) {
		if (StringUtils.isEmpty(account)) {
			SystemUtil.showToast("请输入用户名");
		} else if (account.contains(" ")) {
			SystemUtil.showToast("用户名不能包含空格");
		} else
			return true;
		return false;
	}

	private void toggleHistory(View v) {
		ImageView iv = (ImageView) v;
		if (historyOpen) {
			iv.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
			historyListView.setVisibility(View.GONE);
		} else {
			iv.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_up));
			historyListView.setVisibility(View.VISIBLE);
			// The current account text marks its matching row as selected under key 3.
			selectedAccount = accountInput.getText().toString();
			ArrayList<HashMap<Integer, Object>> items = new ArrayList<HashMap<Integer, Object>>();
			final List<UserRecord> accountNames = new ArrayList<UserRecord>();
			ArrayList<UserRecord> historyAccounts = getHistoryAccounts();
			for (UserRecord userRecord : historyAccounts) {
				HashMap<Integer, Object> item = new HashMap<Integer, Object>();
				String nickName = userRecord.getNickname();
				// Records whose nickname is empty or contains "#" are left out of both lists, so
				// row positions need not match historyAccounts indexes.
				if (StringUtils.isNotEmpty(nickName) && !nickName.contains("#")) {
					accountNames.add(userRecord);
					item.put(1, userRecord.getNickname());
					item.put(2, userRecord.getRemark());
					if (selectedAccount != null && selectedAccount.equals(nickName))
						item.put(3, true);
					else
						item.put(3, false);
					items.add(item);
				}
			}
			// items and accountNames go to the listener by reference, so removeHistoryItem changes
			// the same lists the listener indexes.
			historyAdapter = new LoginHistoryAdapter(context2, rowTypes, items, new HistoryItemListener(this, items,
					accountNames, iv));
			historyListView.setAdapter(historyAdapter);
		}
		// Flipped after either branch, so each tap alternates between opening and closing the
		// list.
		historyOpen = !historyOpen;
	}

	private ArrayList<UserRecord> getHistoryAccounts() {
		return SingletonProvider.getSdkConfig().listAllAccounts();
	}

	/**
	 * Removes the stored account behind a row, then deletes that row from both parallel lists at
	 * the same position so they stay aligned. If neither store reports a removal, the lists stay
	 * as they were.
	 */
	void removeHistoryItem(ArrayList<HashMap<Integer, Object>> items, int position, List<UserRecord> accountNames) {
		boolean rmvSucc = false;
		String tobeRemoved = items.get(position).get(1).toString();
		rmvSucc = removeSavedAccount(tobeRemoved);
		if (rmvSucc) {
			items.remove(position);
			UserRecord rmvItem = accountNames.remove(position);
			String accountName = rmvItem.getNickname();
			historyAdapter.setItems(items);
			historyAdapter.notifyDataSetChanged();
			if (items.size() <= 0 || items.size() >= 5) {
			}

			if (SessionState.ucAccount.equals(accountName)) {
			}
		}
	}

	private boolean removeSavedAccount(String accountName) {
		UcidHistoryDao sdkConfig = SingletonProvider.getSdkConfig();
		UserRecord userRecord = new UserRecord();
		userRecord.setNickname(accountName);
		// The history store marks the account deleted and the device store deletes the user.
		// Either one reporting a removal counts as success.
		int accountDeleted = sdkConfig.markAccountDeleted(userRecord);
		boolean accountRemoved = SingletonProvider.getDeviceInfo().deleteUser(accountName);

		if (accountRemoved || accountDeleted > 0)
			return true;
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// pop page
		AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
		if (!SessionState.loggedIn)
			AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
		// Returning true consumes the back press after the same exit the close button takes.
		return true;
	}

	public String initDependencies() {
		// Trims the account box text, caches it in account and returns it.
		account = accountInput.getText().toString().trim();
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	
		// The on-screen update for the new account is posted through TaskExecutor rather than done
		// here.
		TaskExecutor.execute(new SetSendButtonTextTask(this, account));
	}

	public String getPassword() {

		plainPassword = passwordInput.getText().toString();
		// The box text is always copied into plainPassword, even when the masked securePassword is
		// the value returned.
		return maskPassword ? securePassword : plainPassword;
	}

	public void setPassword(String pwd) {
		// Stores pwd in the slot chosen by the current mask flag, so callers set the flag first.
		// The password box update is posted through TaskExecutor.
		if (maskPassword)
			securePassword = pwd;
		else
			plainPassword = pwd;
		TaskExecutor.execute(new PasswordFieldUpdater(this, pwd));

	}

	public boolean getMaskPassword() {
		return maskPassword;
	}

	public void setMaskPassword(boolean maskPassword) {
		// Changes only the flag; the stored password values stay as they are.
		this.maskPassword = maskPassword;
	}

	/**
	 * Hides the list and clears historyOpen.
	 */
	private void collapseHistory() {
		if (historyOpen) {
			ImageView iv = (ImageView) findViewById2(R.id.account_ucidlogin_login_history_imageView);
			iv.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
			historyListView.setVisibility(View.GONE);
			historyOpen = false;
		}
	}

}
