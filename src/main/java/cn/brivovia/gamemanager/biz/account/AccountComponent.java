/*
 * Connects the client to the account SDK: it starts initialization, auto, manual and HTML5 logins
 * through InitController and LoginFacade, and broadcasts each login-state change as an
 * ACCOUNT_STATUS_CHANGE message on the application's MessagePump. Session data lives in static
 * SessionState fields, which this class reads, clears and copies into the session cache. The
 * constructor has to run before any login call, because it sets the account API host in ServerUrls
 * and records the starting network state. After that, NETWORK_STATE_CHANGED messages trigger auto
 * login when connectivity returns while logged out, and page navigation goes out as SWITCH_PAGE
 * and POP_PAGE messages.
 */
package cn.brivovia.gamemanager.biz.account;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.webkit.WebView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.LoginType;
import cn.brivovia.gamemanager.biz.account.common.WebCallback;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.core.http.ServerUrls;
import cn.brivovia.gamemanager.biz.account.control.InitController;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.constant.PageId;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountComponent implements MessageListener {
	// 默认登录方式
	private LoginType loginType = LoginType.DEFAULT_LOGIN;

	private Boolean autoLogin = true;

	/**
	 * Changed only by incrementPending and decrementPending, with no clamping, so callers must
	 * pair the calls to bring it back to zero.
	 */
	private int pendingRequests = 0;

	/**
	 * Last observed network state; onNetworkStateChanged compares a fresh reading with it to
	 * detect a move from unavailable to available.
	 */
	private NetworkState networkState = NetworkState.UNAVAILABLE;

	/**
	 * Callback for the web login in progress; set by webLogin and cleared after its first result.
	 */
	private WebCallback webCallback;

	private int state = -1;

	/**
	 * Field initializers run before the constructor body, so eventBus and preferences are already
	 * set when the constructor uses them.
	 */
	private BrivoViaClientApplication app = BrivoViaClientApplication.instance();
	private Resources resources = app.getResources();
	private MessagePump eventBus = app.getMessagePump();
	private SharedPreferences preferences = app.getPreferences();

	public AccountComponent() {
		eventBus.addListener(MessageType.NETWORK_STATE_CHANGED, this);

		SessionState.appContext = app;
		SessionState.debug = Logger.isDebugEnabled();

		String defServerUrl = getResources().getString(R.string.account_api_host);
		String testServerUrl = getResources().getString(R.string.account_test_api_host);

		// 设置默认(外网)地址
		String serverUrl = preferences.getString("pref_setting_client_account_api_host", defServerUrl);
		// 支持内部测试地址
		if (SessionState.debug) {
			// In debug builds the fallback becomes the test host; a host stored under the
			// preference key wins in either case.
			serverUrl = preferences.getString("pref_setting_client_account_api_host", testServerUrl);
		}

		// logStatus passes the chosen host to ServerUrls.setHost, so later account requests go
		// there.
		logStatus(serverUrl);

		networkState = NetworkStateHelper.getNetworkState();

		refreshState();
	}

	public LoginType getLoginType() {
		return loginType;
	}

	/**
	 * 设置登录方式
	 * 
	 * @param lt
	 */
	public void setLoginType(LoginType lt) {
		loginType = lt;
	}

	/**
	 * 初始化账号
	 */
	public void initAccount() {
		AccountLog.debug("AccountComponent", "init", "t1:" + System.currentTimeMillis());
		notifyAccountStateChanged(LoginState.INITING);
		// With autoLogin false, a successful init reports INITED then UNLOGINED instead of logging
		// in.
		InitController.init(createInitCallback(false));
	}

	/**
	 * 初始化并自动登录
	 */
	public void initAndAutoLogin() {
		AccountLog.debug("AccountComponent", "initAndAutoLogin", "t1:" + System.currentTimeMillis());

		notifyAccountStateChanged(LoginState.INITING);
		// Resetting to DEFAULT_LOGIN keeps an earlier WEB_LOGIN from leaking into the src field of
		// later page switches.
		setLoginType(LoginType.DEFAULT_LOGIN);
		InitController.init(createInitCallback(true));
	}

	/**
	 * 手动登录
	 */
	public void manualLogin() {
		startManualLogin(false);
	}

	/**
	 * 手动登录
	 * 
	 * @param checkForce
	 *            传给 LoginFacade.manualLogin 的标志
	 */
	public void startManualLogin(boolean checkForce) {
		AccountLog.debug("AccountComponent", "manualLogin", "t1:" + System.currentTimeMillis());
		AccountLog.debug("AccountComponent", "manualLogin", "手动登录");
		notifyAccountStateChanged(LoginState.UNLOGINED);
		// Clearing the flag stops InitCallback from taking its forced-login branch on the next
		// successful init.
		SdkPreference.setForceShowLogin(false);
		setLoginType(LoginType.DEFAULT_LOGIN);
		LoginFacade.manualLogin(checkForce);
	}

	/**
	 * 自动登录
	 */
	final void autoLogin() {
		AccountLog.debug("AccountComponent", "autoLogin", "自动登录");
		notifyAccountStateChanged(LoginState.LOGINING);
		TaskExecutor.execute(new AccountLoginTask(this));
	}

	public void resetAccountState() {
		// ucid is left unchanged; notifyAccountStateChanged reports 0 for it whenever loggedIn is
		// false.
		SessionState.loggedIn = false;
		SessionState.sid = "";
		SessionState.nickname = "";
	}

	public void webLogin(WebView v, JSONObject cb, WebCallback c) {
		AccountLog.debug("AccountComponent", "webLogin", "H5登录");
		webCallback = c;
		setLoginType(LoginType.WEB_LOGIN);
		LoginFacade.loginFromHtml5(v, cb);
	}

	public void onWebLoginResult(WebView v, String code, boolean success, String stauts, JSONObject obj) {
		if (webCallback != null) {
			webCallback.handleJsCall(v, code, success, stauts, obj);
			webCallback = null;
		}
	}

	private AccountCallback createInitCallback(boolean autoLogin) {
		return new InitCallback(this, autoLogin);
	}

	/**
	 * 跳转到指定的账号页面
	 * 
	 * @param pageName
	 */
	public void switchPage(PageId pageName, Object obj) {
		switchPage(pageName, obj, null);
	}

	/**
	 * 跳转到指定的账号页面
	 * 
	 * @param pageName
	 */
	public void switchPage(PageId pageName, Object obj, Object obj2) {
		// org.json drops a key whose value is null, so the two-argument overload sends no obj2
		// key.
		JSONObject o = new JSONObject();
		try {
			o.put("obj", obj);
			o.put("src", getLoginType());
			o.put("obj2", obj2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(pageName, o), 3);
	}

	/**
	 * 发送POP_PAGE消息
	 * 
	 * @param pop
	 */
	public void popPage(Integer pop) {
		eventBus.sendMessageArg1(MessageType.POP_PAGE, pop, 3);
	}

	public void notifyAccountStateChanged(LoginState lstate) {
		JSONObject msgToClient = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("tag", "");
			// sid, nickname and ucid are sent only while logged in; otherwise they become "", ""
			// and 0.
			data.put("sid", SessionState.loggedIn ? SessionState.sid : "");
			data.put("nickname", SessionState.loggedIn ? SessionState.nickname : "");
			data.put("ucid", SessionState.loggedIn ? SessionState.ucid : 0);
			// Locale.US keeps the lowercased enum name independent of the device locale, so
			// INITING always becomes "initing".
			msgToClient.put("state", lstate.name().toLowerCase(Locale.US));
			msgToClient.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AccountLog.debug("AccountComponent", "accountStateChangeNotify", msgToClient.toString());

		// The pair carries both the enum and its JSON text, so listeners can switch on the state
		// without parsing.
		MessagePair message = new MessagePair(lstate, msgToClient.toString());
		eventBus.sendMessageArg1(MessageType.ACCOUNT_STATUS_CHANGE, message, 3);
	}

	public void saveSessionToCache() {
		BrivoViaClientApplication.instance().getSessionCache().put("sid", SessionState.sid);
		BrivoViaClientApplication.instance().getSessionCache().put("ucid", String.valueOf(SessionState.ucid));
	}

	public Resources getResources() {
		return resources;
	}

	public void logStatus(String str) {
		ServerUrls.setHost(str);
	}

	public static AccountComponent getInstance() {
		return BrivoViaClientApplication.instance().getAccountComponent();
	}

	public int getPendingRequests() {
		return pendingRequests;
	}

	public void incrementPending() {
		pendingRequests++;
	}

	public void decrementPending() {
		pendingRequests--;
	}

	public void reportStat(String location) {
		StatReporter.getInstance().countStat(location);
	}

	@Override
	public void onMessage(PooledMessage msg) {
		switch (msg.type) {
		case NETWORK_STATE_CHANGED:
			onNetworkStateChanged();
			break;
		default:
			break;
		}
	}

	private void onNetworkStateChanged() {
		NetworkState gameCenterNetworkState = NetworkStateHelper.getNetworkState();
		// 从没网状态到有网且未登录时，重新登录
		if (networkState == NetworkState.UNAVAILABLE && gameCenterNetworkState != NetworkState.UNAVAILABLE && !SessionState.loggedIn) {
			this.autoLogin();
		}
		// The baseline is updated on every change so the next message compares against the latest
		// state.
		this.networkState = NetworkStateHelper.getNetworkState();
	}

	/**
	 * 客户端账号模块是否准备就绪
	 */
	public boolean isAccountReady() {
		return SessionState.isSdkReady;
	}

	/**
	 * 账号是否处于登录状态
	 */
	public boolean isLoggedIn() {
		return SessionState.loggedIn;
	}

	/**
	 * 获得UCID
	 */
	public int getUcid() {
		return SessionState.ucid;
	}

	/**
	 * 获得session ID
	 */
	public String getSid() {
		return SessionState.sid;
	}

	/**
	 * 获得用户昵称
	 */
	public String getNickname() {
		return SessionState.nickname;
	}

	public void refreshState() {
		state = LoginFacade.getLastLoginType();
	}
}
