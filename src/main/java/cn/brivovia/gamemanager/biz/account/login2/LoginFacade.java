/*
 * Chooses and starts a login flow for the account component. autoLogin looks at stored
 * preferences, the session's UC account and database records to pick a ticket or UC auto-login.
 * That login runs on a new thread and ends in processAutoLoginResult, and when auto-login is not
 * possible the class reports UNLOGINED instead. manualLogin and loginByType only switch to the
 * matching login page, either full-screen or dialog. An H5 page enters through loginFromHtml5,
 * which keeps its request in static state that callbackH5Login later uses to answer the web view,
 * and clearLoginState resets that state.
 */
package cn.brivovia.gamemanager.biz.account.login2;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.control.LoginManager;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.model.AccountRecord;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.sdk.RequestParams;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginCallback;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.constant.PageId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录操作管理类，处理登录类型的切换并进行登录的调用
 */
public class LoginFacade {

    // 登录是否已启动
    private static boolean loginStarted = false;

    /**
     * Together with loginStarted, this holds the pending H5 login: loginFromHtml5 sets both,
     * callbackH5Login replies only while both are set and the token is non-empty, and
     * clearLoginState resets them.
     */
    private static RequestParams currentParams;

    /**
     * 强制手动登录标志，默认关闭
     */
    private static boolean manualInterventionForced = false;

    /**
     * 登录自动允许标志，默认是允许的
     */
    private static boolean autoLoginAllowed = true;

    /**
     * Installed as LoginManager.activeLoginInfo before a ticket auto-login thread starts, and its
     * onResult opens the manual ticket login page; this one instance is reused for every attempt.
     */
    private static LoginCallback ticketCallback = new TicketLoginCallback();
    /**
     * The UC counterpart, installed before a UC auto-login thread starts; its onResult opens the
     * manual UC login page.
     */
    private static LoginCallback ucCallback = new UcLoginCallback();

    /**
     * 自动登录调用
     */
    public static void autoLogin() {
        AccountLog.debug("LoginFacade", "autoLoginSwitch", "根据登录类型调用登录");

        // A forced manual login or a disabled auto-login preference stops here with UNLOGINED.
        // Every give-up branch of ucAutoLogin sets the forced flag, so a UC attempt that gave up
        // is not retried while that flag stays set.
        if (SdkPreference.getForceShowLogin() || !SdkPreference.getAutoLoginState()) {
            AccountLog.debug("LoginFacade", "autoLoginSwitch","存在强制手动干预或者没有启用自动登录，则不进行自动登录");
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
            return;
        }

        // Without a stored last account for the current account type there is nobody to log in
        // silently, so the user must log in by hand.
        if (isFirstLogin()) {
            AccountLog.debug("LoginFacade", "autoLoginSwitch","如果是首次登录，则不能自动登录，必须手动登录");
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        } else {
            // A UC account already held in the session takes precedence over the stored login
            // type.
            if (StringUtils.isNotEmpty(SessionState.ucAccount)) {
                AccountLog.debug("LoginFacade", "autoLoginSwitch","直接调出UC号登录界面，并填充到账号区");
                ucAutoLogin();
                return;
            }

            // Only ticket (3) and UC (6) start a background login; phone login and any other type
            // just report UNLOGINED.
            switch (getLastLoginType()) {
                case 1: // 手机登录
                    AccountLog.debug("LoginFacade", "autoLoginSwitch","没有手机号登录历史,不进行自动登录");
                    AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
                    break;

                case 3: // ticket登录
                    // 进行快速登录
                    ticketAutoLogin();
                    break;

                case 6: // uc号登录
                    ucAutoLogin();
                    break;

                default:
                    AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
            }
        }
    }

    /**
     * 手动登录的时候调用，所触发的登录动作为界面展示或跳转
     */
    public static boolean manualLogin(boolean dialogLogin) {
        AccountLog.debug("LoginFacade", "manualLoginSwitch", "根据登录类型调用登录");

        if (StringUtils.isNotEmpty(SessionState.ucAccount)) {
            // uc登录优先级最高
            return LoginFacade.loginByType(6, dialogLogin);
        }

        // Otherwise the page comes from the type that getLastLoginType derives from stored state,
        // and the result is whether loginByType recognized that type.
        return loginByType(LoginFacade.getLastLoginType(), dialogLogin);
    }

    /**
     * 判断是那种登录类型
     */
    public static int getLastLoginType() {
        // UC (6) is the default, and the branches below can only change it to ticket (3) or phone
        // (1). For example, a first login with no newer UC record, SMS codes enabled and one
        // recent account gives 3, and with no recent accounts it gives 1. A returning user gets 3
        // only when the preferred account type is 3, and otherwise gets 6.
        int loginType = 6;
        boolean isFirstLogin = isFirstLogin();
        boolean isInvalidSmsCode = FlagStore.getFlag("disableSmsCode");
        // On a first login, UC is forced by a UC record newer than the app's latest login or by
        // the "disableSmsCode" flag; otherwise the presence of recent accounts picks ticket over
        // phone.
        if (isFirstLogin) {
            // 手机登录优先级要比uc登录低
            if (isLastUcLoginInDb() || isInvalidSmsCode) {
                loginType = 6;
            } else {
                if (SingletonProvider.getAppState().listRecentAccounts().size() > 0) {
                    loginType = 3;
                } else {
                    loginType = 1;
                }
            }
        } else {
            // For a returning user only the preferred account type counts, and the database and
            // SMS flag are not consulted.
            if (isLastTicketLoginInPref()) {
                loginType = 3;
            }
        }
        AccountLog.debug("LoginFacade", "getLastType", "判断本次登录所使用的类型 = " + loginType);
        return loginType;
    }

    /**
     * 清除登录状态
     */
    public static void clearLoginState() {
        // Drops the pending H5 request, so a later callbackH5Login returns without replying.
        currentParams = null;
        loginStarted = false;
    }

    public static RequestParams getCurrentParams() {
        return currentParams;
    }

    public static boolean isLoginStarted() {
        return loginStarted;
    }

    /**
     * 返回是否首次登陆
     */
    public static boolean isFirstLogin() {
        // A login counts as first when the last account stored for the currently preferred account
        // type is empty, whatever other account types have stored.
        boolean isFirstLogin = StringUtils.isEmpty(SdkPreference.getLastAccountByType(SdkPreference.getUserAccountType()));
        AccountLog.debug("LoginFacade", "isFirstLogin", "判断是否为首次登录 isFirstLogin=" + isFirstLogin);
        return isFirstLogin;
    }

    /**
     * 判断数据库中的上次登录账号是否为UC登录，true为uc登录
     */
    private static boolean isLastUcLoginInDb() {
        boolean isLastLoginUC = false;
        // UC counts as the last login only when the SDK config's latest login time is strictly
        // greater than the app state's. For example, 100 against 200 gives true, and equal times
        // give false.
        if (SingletonProvider.getAppState().getLatestLoginTime() < SingletonProvider.getSdkConfig().getLatestLoginTime()) {
            isLastLoginUC = true;
        }

        AccountLog.debug("LoginFacade", "isLastUCLoginInDb",
                "判断数据库中保存的上一次是否为uc登录:" + isLastLoginUC);

        return isLastLoginUC;
    }

    private static boolean isLastTicketLoginInPref() {
        boolean isLastLoginTicket = false;
        // Reads the preferred account type from preferences, not from the database.
        if (SdkPreference.getUserAccountType() == 3) {
            isLastLoginTicket = true;
        }
        AccountLog.debug("LoginFacade", "isLastTicketLoginInPref",
                "判断首选项中保存的上一次登录是否为ticket登录 " + isLastLoginTicket);
        return isLastLoginTicket;

    }

    /**
     * 根据指定的登录类型进行登录
     */
    public static boolean loginByType(int type) {
        // This shortcut always opens the full-page variant, never the dialog.
        return loginByType(type, false);
    }

    /**
     * 根据指定的登录类型进行登录
     */
    public static boolean loginByType(int type, boolean dialogLogin) {
        // Each known type maps to one page, with the dialog variant when dialogLogin is true. The
        // method returns true after switching, and returns false without switching for any other
        // type, such as 2 or 5.
        String lastAccount = null;
        switch (type) {
            case 1: // 手机登录
                if (dialogLogin) {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, null);
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, null);
                }
                break;

            case 3: // ticket登录
                if (dialogLogin) {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_TICKET_LOGIN_DIALOG, null);
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_TICKET_LOGIN, null);
                }
                break;

            case 4: // uc号注册
                if (dialogLogin) {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null);
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null);
                }
                break;

            case 6: // uc号登录
                // Fills the session's UC account from the last UC login only when the session has
                // none, so an account already chosen is kept; later calls to manualLogin or
                // autoLogin then take their UC-first branch.
                lastAccount = SdkPreference.getLastLoginUCAccount();
                if (StringUtils.isNotEmpty(lastAccount)
                        && StringUtils.isEmpty(SessionState.ucAccount)) {
                    SessionState.ucAccount = lastAccount;
                }

                if (dialogLogin) {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_LOGIN_DIALOG, null);
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_UCID_LOGIN, null);
                }

                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * ticket票快速登陆
     */
    private static void ticketAutoLogin() {
        // Takes the last ticket-type account from preferences and falls back to the newest account
        // in the app database, then needs a stored ticket for it. If either is missing, the method
        // reports UNLOGINED and starts no thread.
        AccountLog.debug("LoginFacade", "ticketAutoLogin", "ticketAutoLogin自动登录");
        //如果ticket首选为空，取ticket登录上一个帐号
        String autoLoginUserAccount = SdkPreference.getLastAccountByType(3);
        AccountRecord lastDBAccount = SingletonProvider.getAppState().getLatestAccount();
        if (StringUtils.isEmpty(autoLoginUserAccount)) {
            if (lastDBAccount != null) {
                autoLoginUserAccount = lastDBAccount.getAccount();
            }
        }

        if (StringUtils.isNotEmpty(autoLoginUserAccount)) {
            // The ticket is looked up in the app database by account, and an empty result means
            // the silent login cannot go ahead.
            String credential = SingletonProvider.getAppState().getTicketByAccount(autoLoginUserAccount);
            if (StringUtils.isNotEmpty(credential)) {
                // The callback is set before the thread starts so that LoginManager already holds
                // it when login runs, and the session is marked as not manual.
                LoginManager.activeLoginInfo = ticketCallback;



                SessionState.isManualLogin = false;
                LoginInfo loginInfo = new LoginInfo();
                // The account is passed in the phone-number field, the same field that ucAutoLogin
                // uses for a UC account.
                loginInfo.setPhoneNumber(autoLoginUserAccount);
                loginInfo.setLoginType(3);
                loginInfo.setTicket(credential);
                loginInfo.setLoginMode(1);
                // The login runs on a new thread, so this method returns at once and the LOGINED
                // or UNLOGINED notice comes later from that thread through processAutoLoginResult.
                new Thread(new AutoLoginTask(loginInfo)).start();

            } else {
                // 切换到手动登录
                AccountLog.debug("LoginFacade","ticketAutoLogin", "ticket为空时，强制进入手动登录界面");
                BrivoViaClientApplication.instance().getAccountComponent().notifyAccountStateChanged(LoginState.UNLOGINED);
            }
        } else {
            AccountLog.debug("LoginFacade","ticketAutoLogin", "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面");
            BrivoViaClientApplication.instance().getAccountComponent().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
    }

    /**
     * 切换为手动登录，显示登录页面
     */
    static void switchToManualLogin(int type) {
        AccountLog.debug("LoginFacade", "switchToManualLogin", "转换为手动登录，显示登录界面");
        // Called by the ticket and UC callbacks with 3 and 6, both of which loginByType maps to a
        // page, always as the full-page variant.
        loginByType(type);
    }

    /*
     * ucID快速登陆
     */
    private static void ucAutoLogin() {
        // Mirrors ticketAutoLogin for UC: the account comes from the type-0 preference or else
        // from the nickname of the newest SDK user record, and the saved password comes from
        // LoginManager.
        AccountLog.debug("LoginFacade", "ucAutoLogin", "UC自动登录");
        //如果ucid首选为空，取uc登录上一个帐号
        String autoLoginUserAccount = SdkPreference.getLastAccountByType(0);
        UserRecord latestUserRecord = SingletonProvider.getSdkConfig().getLatestAccount();

        if (StringUtils.isEmpty(autoLoginUserAccount)) {
            if (latestUserRecord != null) {
                autoLoginUserAccount = latestUserRecord.getNickname();
            }
        }

        if (StringUtils.isNotEmpty(autoLoginUserAccount)) {
            // If a captcha is required a silent login cannot succeed, so the forced-manual flag is
            // set, and autoLogin checks that flag before anything else.
            if (LoginManager.isNeedCaptcha(autoLoginUserAccount)) {
                // 需要验证码，自动登录失败
                SdkPreference.setForceShowLogin(true);
                BrivoViaClientApplication.instance().getAccountComponent().notifyAccountStateChanged(LoginState.UNLOGINED);

            } else {
                // Type 0 matches the account type used for the preference read above, and an empty
                // saved credential ends the same way as the captcha case.
                String password = LoginManager.getSavedCredential(autoLoginUserAccount, 0);
                if (StringUtils.isNotEmpty(password)) {
                    LoginManager.activeLoginInfo = ucCallback;

                    SessionState.isManualLogin = false;
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setPhoneNumber(autoLoginUserAccount);
                    loginInfo.setLoginType(0);
                    loginInfo.setPassword(password);
                    // Unlike the ticket path, this request is marked as an auto-login and carries
                    // a retry count of 1.
                    loginInfo.setAutoLogin(true);
                    loginInfo.setRetryCount(1);
                    loginInfo.setLoginMode(1);

                    // Runs on its own thread like the ticket path, and the result reaches
                    // processAutoLoginResult with type 6.
                    new Thread(new UcAutoLoginTask(loginInfo)).start();
                } else {
                    SdkPreference.setForceShowLogin(true);
                    BrivoViaClientApplication.instance().getAccountComponent().notifyAccountStateChanged(LoginState.UNLOGINED);
                }
            }
        } else {
            // When there is no account to use at all, the outcome is the same: a forced manual
            // login and UNLOGINED.
            SdkPreference.setForceShowLogin(true);
            BrivoViaClientApplication.instance().getAccountComponent().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
    }

    /**
     * 自动登录的完成后，调用登录完成结果处理方法进行结果的处理
     */
    static void processAutoLoginResult(int loginType, SdkResponse sdkResponse) {
        // Runs on the auto-login thread, so listeners are notified from that thread and not from
        // the thread that called autoLogin.
        AccountLog.debug("LoginFacade", "processAutoLoginResult", sdkResponse.toJsonString());

        // On failure the sid, ucid and loggedIn flag are cleared and the sid refresh timer is
        // cancelled before UNLOGINED is sent, so listeners never see the old session.
        if (sdkResponse.isSuccess()) {
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
            AccountLog.debug("LoginFacade", "processAutoLoginResult", "登录成功");
        } else {
            // 当自动登录失败后，需要清空相应的运行状态字段
            SessionState.sid = "";
            SessionState.ucid = 0;
            SessionState.loggedIn = false;

            LoginManager.cancelSidRefreshTimer();
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
            AccountLog.debug("LoginFacade", "processAutoLoginResult", "登录失败");
        }
    }

    public static void loginFromHtml5(WebView webView, JSONObject jsonObject) {

        // optString returns an empty string for a missing key, so absent fields become empty
        // strings rather than null.
        String callbackId = jsonObject.optString("callbackId");
        JSONObject loginJsonInfo = jsonObject.optJSONObject("loginInfo");
        String username = loginJsonInfo.optString("tag");
        String captcha = loginJsonInfo.optString("title");
        String smscode = loginJsonInfo.optString("content");
        String ticket = loginJsonInfo.optString("accountType");
        String nickname = loginJsonInfo.optString("account");

        // callbackId becomes the request token, so callbackH5Login can address its reply to the
        // web page that asked.
        RequestParams params = new RequestParams();
        params.setWebView(webView);
        params.setToken(callbackId);
        params.setAccount(username);
        params.setPassword("slidepage");
        params.setCaptcha(captcha);
        params.setSmsCode(smscode);
        params.setTicket(ticket);
        params.setNickname(nickname);

        // Stored before routing, so the reply can be sent once the login finishes, whichever page
        // handles it.
        currentParams = params;
        loginStarted = true;

        boolean dialogLogin = true;
        if (params.getPassword().equals("slidepage")) {
            dialogLogin = false;
        }

        // accountType "uc" opens UC login (6) and "mobile" opens ticket login (3). Any other
        // value, including a missing key, falls back to manualLogin's own choice.
        if (params.getTicket().equals("uc")) {
            AccountLog.debug("Html5 ucid login, title:" + captcha + ",content:" + smscode);
            LoginFacade.loginByType(6, dialogLogin);

        } else if (params.getTicket().equals("mobile")) {
            AccountLog.debug("Html5 mobile login, title:" + captcha + ",content:" + smscode);
            LoginFacade.loginByType(3, dialogLogin);
        } else {
            AccountLog.debug("Html5 login, have not login type");
            LoginFacade.manualLogin(dialogLogin);
        }

    }

    public static void callbackH5Login(boolean isLogin) {
        // Replies only to a started H5 login that has a non-empty token. loginStarted and
        // currentParams stay set, so a second call replies again until clearLoginState runs.
        if (!loginStarted || currentParams == null || TextUtils.isEmpty(currentParams.getToken())) {
            return;
        }

        JSONObject data = new JSONObject();
        String errorMessage = "";

        try {
            // code is 0 while auto-login is allowed and 1 otherwise. The flag is reset to true
            // after the fields are put, so a false value affects only this one reply.
            int code = 1;
            if (LoginFacade.isAutoLoginAllowed()) {
                code = 0;
            }
            data.put("code", code);
            // Session fields are sent only while logged in; otherwise sid and nickname are empty
            // and ucid is 0, matching what a failed auto-login leaves in SessionState.
            data.put("sid", SessionState.loggedIn ? SessionState.sid : "");
            data.put("ucid", SessionState.loggedIn ? SessionState.ucid : 0);
            data.put("nickname", SessionState.loggedIn ? SessionState.nickname : "");

            // 重置自动登录标识
            LoginFacade.setAutoLoginAllowed(true);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // If a put fails, its message is passed on as the error, and data keeps whatever was
            // put before the failure.
            errorMessage = jsonException.getMessage();
        }

        AccountLog.debug("H5LoginCallback islogin:" + isLogin + ", data:" + data.toString());

        // isLogin is passed on exactly as given and is not derived from SessionState.loggedIn.
        AccountComponent.getInstance().onWebLoginResult(currentParams.getWebView(),
                currentParams.getToken(), isLogin, errorMessage, data);
    }

    /**
     * Nothing in this class reads this flag except its getter; autoLogin consults
     * SdkPreference.getForceShowLogin instead.
     */
    public static boolean isManualInterventionForced() {
        return manualInterventionForced;
    }

    public static void setManualInterventionForced(boolean manualInterventionForced) {
        LoginFacade.manualInterventionForced = manualInterventionForced;
    }

    /**
     * callbackH5Login reads this to choose its reply code and then resets it to true.
     */
    public static boolean isAutoLoginAllowed() {
        return autoLoginAllowed;
    }

    public static void setAutoLoginAllowed(boolean autoLoginAllowed) {
        LoginFacade.autoLoginAllowed = autoLoginAllowed;
    }

}
