/*
 * Signs a user in to the account server and keeps that session alive, all through static methods
 * and shared static state. doLogin picks a password, SMS-code, ticket or QQ login by login type,
 * sends it with SdkHttpWorker and maps server codes to user messages. A successful login writes
 * the session into SessionState and saves a reusable credential to a history store. setCurrentSid
 * then starts a 60-second Timer for the sid. refreshLogin renews the sid, or replays the saved
 * credential through backgroundLogin when the server rejects the sid. Captcha flags per account,
 * the sid timestamp, the timer and the background-failure flag are static state shared by all of
 * these calls.
 */
package cn.brivovia.gamemanager.biz.account.control;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.sync.store.AccountGameDao;
import cn.brivovia.gamemanager.biz.account.sync.store.AccountHistoryDao;
import cn.brivovia.gamemanager.biz.account.sync.store.UcidHistoryDao;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.model.AccountRecord;
import cn.brivovia.gamemanager.biz.account.core.model.SessionInfo;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;
import cn.brivovia.gamemanager.biz.account.core.http.SdkHttpWorker;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.request.data.AccountTicketData;
import cn.brivovia.gamemanager.biz.account.request.data.ChangePasswordData;
import cn.brivovia.gamemanager.biz.account.request.data.EmptyData;
import cn.brivovia.gamemanager.biz.account.request.data.LoginData;
import cn.brivovia.gamemanager.biz.account.request.data.MobileCaptchaData;
import cn.brivovia.gamemanager.biz.account.request.data.RefreshLoginData;
import cn.brivovia.gamemanager.biz.account.request.data.SmsLoginData;
import cn.brivovia.gamemanager.biz.account.request.data.TokenTicketData;
import cn.brivovia.gamemanager.biz.account.sdk.AppState;
import cn.brivovia.gamemanager.biz.account.sdk.DeviceInfo;
import cn.brivovia.gamemanager.biz.account.util.JsonUtils;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.SecurityCtrl;
import cn.brivovia.gamemanager.biz.account.a.h.net.NetworkType;
import cn.brivovia.gamemanager.biz.account.model.LoginCallback;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Account names the server last flagged with isCheckCaptcha = 1. The set stays null until
     * ucLogin first gets a JSON payload, so isNeedCaptcha must handle null.
     */
    private static Set captchaAccounts = null;
    /**
     * Wall-clock millis when a non-empty sid was last stored. needRefreshLogin reads it to measure
     * the sid's age, so it must be set together with SessionState.sid.
     */
    static long lastSidTime = 0;
    /**
     * Holds at most one live timer. setCurrentSid cancels the old one before creating a new one,
     * and cancelSidRefreshTimer nulls it, because a cancelled Timer cannot be rescheduled.
     */
    private static Timer sidRefreshTimer = null;
    /**
     * Set when a background login ends with a code other than 1, 101, 139 or 140. While it is set,
     * refreshLogin skips the sid refresh and goes straight to a full background login. Every
     * successful login clears it.
     */
    private static boolean backgroundLoginFailed = false;
    public static boolean autoLoginEnabled = false;
    public static LoginCallback activeLoginInfo = null;
    public static LoginCallback cachedLoginInfo = null;
    public static LoginCallback savedLoginInfo = null;
    /**
     * Holds the worker only while a login request is in flight. It is assigned and cleared inside
     * the four login methods, which are all static synchronized and so share the class lock.
     */
    private static SdkHttpWorker currentRequest = null;
    /**
     * Makes sure a refresh failure that carries no server protocol code is logged only once per
     * process.
     */
    private static boolean protocolErrorLogged = false;

    /**
     * Same as login(loginInfo, true).
     */
    public static SdkResponse login(LoginInfo loginInfo) {
        return login(loginInfo, true);
    }

    /**
     * If the system config is not ready, this fails with a network-error message and sends no
     * login request.
     */
    public static SdkResponse login(LoginInfo loginInfo, boolean backgroundLogin) {
        if (!SystemConfigCtrl.waitSystemConfig()) {
            return SdkResponse.failed("网络错误，请稍后再试");
        } else {
            return doLogin(loginInfo, backgroundLogin);
        }
    }

    /**
     * Chooses the login by type. Type 0 is a password login with one key-refresh retry. Type 1
     * gives a canned network error. Type 3 is an SMS-code login when no ticket is set and a ticket
     * login otherwise. Type 301 is a QQ login. Any other type returns null, so callers must handle
     * a null response.
     */
    private static SdkResponse doLogin(LoginInfo loginInfo, boolean background) {
        SdkResponse response = null;
        AccountLog.debug("LoginCtrl", "login", "开始登录");
        if (loginInfo.getLoginType() == 0) {
            response = ucLogin(1, loginInfo, background);
        }  else if (loginInfo.getLoginType() == 1) {
            response = emptyLogin(loginInfo);
        } else if (loginInfo.getLoginType() == 3) {
            if (StringUtils.isEmpty(loginInfo.getTicket())) {
                response = mobileLogin(loginInfo, background);
            } else {
                response = ticketLogin(loginInfo, background);
            }
        } else if (loginInfo.getLoginType() == 301) {
            response = qqLogin(loginInfo, background);
        }

        AccountLog.debug("LoginCtrl", "login", "结束登录");
        return response;
    }

    /**
     * retryCount is how many more attempts are allowed after the server answers 133 and the key is
     * updated. loginInfo.getRetryCount() is used separately, as the password encoding type: 0
     * means plain text to encode here, and 1 means it is already encoded.
     */
    private static synchronized SdkResponse ucLogin(int retryCount, LoginInfo loginInfo, boolean background) {
        LoginData loginData;
        try {
            // If the request cannot be built, the builder's user message is returned under code
            // 101, and nothing is sent.
            loginData = buildUcLoginRequest(loginInfo);
        } catch (Exception e) {
            return SdkResponse.fromCode(101, e.getMessage());
        }

        currentRequest = new SdkHttpWorker();
        SdkResponse response = currentRequest.send("account.login", loginData, AppState.serverUrl);
        currentRequest = null;

        AccountLog.debug("LoginCtrl", "ucLogin", "执行ucid登录，用户名：" + loginInfo.getPhoneNumber() + ",登录结果：" + response.getCode() + ",登录响应码：" + response.getCode());

        // The captcha flag is updated from any JSON payload, whether the login succeeded or
        // failed. A payload of any other type leaves the set untouched.
        JSONObject obj = null;
        Object payload = response.getData();
        if (payload instanceof JSONObject) {
            obj = (JSONObject) response.getData();
        }

        if (obj != null) {
            // 0 clears the account's flag and 1 sets it. Any other value is only logged, so the
            // previous flag stays as it was.
            int isCheckCaptcha = obj.optInt("isCheckCaptcha", 0);
            if (isCheckCaptcha == 0) {
                setCaptchaRequired(loginInfo.getPhoneNumber(), false);
            } else if (isCheckCaptcha == 1) {
                setCaptchaRequired(loginInfo.getPhoneNumber(), true);
            } else {
                AccountLog.error("LoginCtrl", "ucLogin", "server return isCheckCaptcha error");
            }
        }

        if (response.isSuccess()) {
            // A successful interactive login clears the background-failure flag. The next refresh
            // then tries a plain sid refresh again.
            backgroundLoginFailed = false;
            SdkPreference.setLastLoginUCAccount(loginInfo.getPhoneNumber());
            if (SdkPreference.getForceShowLogin()) {
                SdkPreference.setForceShowLogin(false);
            }

            // On success the payload must be a JSONObject holding ucid, sid and timeout.
            JSONObject data = (JSONObject) response.getData();

            Bundle bundle = new Bundle();
            try {
                // getInt and getString throw when a key is missing, and the steps after that point
                // are skipped. For example, if "sid" is absent, ucid and nickname are already set,
                // but no sid is stored, no history is saved and loggedIn stays unchanged.
                SessionState.ucid = data.getInt("ucid");
                SessionState.platformName = "游戏中心";
                SessionState.nickname = data.optString("nickName");

                bundle.putInt("ucid", SessionState.ucid);
                setCurrentSid(data.getString("sid"), data.getInt("timeout"));
                SessionState.loginInfo = loginInfo;
                SessionState.userName = loginInfo.getPhoneNumber();

                // Receives the password exactly as it was sent: encoded for type 0 and passed
                // through for type 1.
                saveUcidHistory(loginInfo, loginData.getPassword());

                SessionState.loggedIn = true;
                SessionState.loggedOut = false;
                // passwordRemembered was just decided inside saveUcidHistory, so this count only
                // grows when the remembered password was reused.
                if (SessionState.passwordRemembered) {
                    SdkPreference.incrementRandomCount();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AccountLog.error("LoginCtrl", "ucLogin", data.toString());
            }
        } else if (response.getCode() == 101) {
            // A wrong password clears the stored record's logged-in mark, so saveUcidHistory stops
            // treating its stored password as remembered.
            UserRecord record = findUcidRecord(loginInfo.getPhoneNumber());
            if (record != null && record.isLoggedIn()) {
                record.setLoggedIn(false);
                saveUcidRecord(record);
            }

            response = SdkResponse.fromCode(101, "账号或密码错误，请重新输入");
        } else if (response.getCode() == 102) {
            response = SdkResponse.fromCode(102, "账号或密码错误，请重新输入");
        } else if (response.getCode() == -3) {
            response = SdkResponse.fromCode(-3, "网络错误，请稍后再试");
        } else if (response.getCode() == 133) {
            // Code 133 triggers a key update. Only a type-0 password can be encoded again, by
            // recursing with retryCount - 1. Example: the first call passes retryCount 1, gets
            // 133, the key updates, and ucLogin(0) rebuilds the request; a second 133 then gives
            // -5. A pre-encoded password cannot be re-encoded, so the user is asked to enter it
            // again.
            boolean updated = SecurityCtrl.updateKey();
            if (!updated) {
                response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
            } else if (loginInfo.getRetryCount() == 0) {
                if (retryCount > 0) {
                    return ucLogin(retryCount - 1, loginInfo, background);
                }

                response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
            } else {
                response = SdkResponse.fromCode(101, "验证失败，请重新输入密码！");
            }
        } else if (response.getCode() == 134) {
            if (loginInfo.getRetryCount() == 1) {
            }
            // Code 134 always comes back as 101 with a request to enter the password again.
            response = SdkResponse.fromCode(101, "验证失败，请重新输入密码！");
        } else if (response.getCode() == 10) {
            response = SdkResponse.fromCode(10, "请求参数错误");
        } else if (response.getCode() == 99) {
            // Code 99 is reported as -5, a network error. Codes not listed above are returned
            // exactly as the server sent them.
            response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
        }

        return response;
    }

    /**
     * Builds the request for a password login. Type 0 encodes the password with
     * SecurityCtrl.encode(1, …), and an empty result or an exception becomes the wrong-password
     * exception. Type 1 uses the password as given. Any other type throws. ucLogin turns any
     * thrown exception into code 101 with the same message.
     */
    private static LoginData buildUcLoginRequest(LoginInfo loginInfo) throws Exception {
        LoginData loginData = new LoginData();
        loginData.setName(loginInfo.getPhoneNumber());

        if (loginInfo.getRetryCount() == 0) {
            String pw;
            try {
                pw = SecurityCtrl.encode(1, loginInfo.getPassword());
                if (!StringUtils.isNotEmpty(pw)) {
                    throw new Exception("账号或密码错误，请重新输入");
                }

                loginData.setPassword(pw);
            } catch (Exception e) {
                e.printStackTrace();
                AccountLog.error("LoginCtrl", "packLoginData", "密码采用RSA加密失败");
                throw new Exception("账号或密码错误，请重新输入");
            }
        } else {
            if (loginInfo.getRetryCount() != 1) {
                AccountLog.error("LoginCtrl", "packLoginData", "H5传递过来的密码加密类型有误");
                throw new Exception("密码加密类型有误");
            }

            loginData.setPassword(loginInfo.getPassword());
        }

        loginData.setLoginFrom(loginInfo.getLoginMode());
        // The encrypt flag is always 1. A captcha is sent only when it is non-empty.
        loginData.setEncrypt(1);
        String captcha = loginInfo.getCaptcha();
        if (StringUtils.isNotEmpty(captcha)) {
            loginData.setCaptcha(captcha);
        }

        return loginData;
    }

    /**
     * Builds a new UserRecord for the account and upserts it. The phone field holds the credential
     * that getSavedCredential(…, 0) later hands back to backgroundLogin. The old record's
     * avatarUrl is read as the previously remembered password. The marker "noPwd" is stored in
     * place of a credential when a remembered password was reused.
     */
    private static void saveUcidHistory(LoginInfo loginInfo, String passwd) {
        UserRecord sdkUserRecord = new UserRecord();
        String ucName = loginInfo.getPhoneNumber();
        String password = loginInfo.getPassword();
        boolean saveIsChecked = loginInfo.isAutoLogin();
        // Resets both fields up front, so any branch that does not mark the password as remembered
        // leaves them false and empty.
        SessionState.passwordRemembered = false;
        SessionState.rememberedPassword = "";
        UserRecord record = findUcidRecord(ucName);
        // Type 1 (pre-encoded) branch. An existing logged-in record carries its logged-in mark and
        // remembered password into the new record. With auto-login checked, "noPwd" is stored
        // whether or not such a record exists.
        if (loginInfo.getRetryCount() == 1) {
            sdkUserRecord.setNickname(ucName);
            sdkUserRecord.setLastLoginTime(System.currentTimeMillis());
            if (record != null && true == record.isLoggedIn()) {
                sdkUserRecord.setLoggedIn(true);
                SessionState.passwordRemembered = true;
                SessionState.rememberedPassword = record.getAvatarUrl();
                if (saveIsChecked) {
                    sdkUserRecord.setPhone("noPwd");
                }
            } else if (saveIsChecked) {
                sdkUserRecord.setPhone("noPwd");
            }
        } else {
            // Any type other than 0 or 1 is logged and nothing is saved.
            if (loginInfo.getRetryCount() != 0) {
                AccountLog.error("LoginCtrl", "saveUcidHistory", "登录时传递过来的密码加密类型有误，客户端可能被破解");
                return;
            }

            // Type 0 branch. With no existing record, the encoded password is stored only if
            // auto-login is checked and the password is non-empty.
            if (record == null) {
                sdkUserRecord.setNickname(ucName);
                sdkUserRecord.setLastLoginTime(System.currentTimeMillis());
                if (saveIsChecked && StringUtils.isNotEmpty(passwd)) {
                    sdkUserRecord.setPhone(passwd);
                }
            } else if (record.isLoggedIn()) {
                String lastPasswd = record.getAvatarUrl();
                // The old password counts as reused only when the stored value equals the plain
                // password typed now. In that case, with auto-login checked, "noPwd" is stored and
                // the record stays logged in. Otherwise the path is the same as for a new account.
                if (StringUtils.isNotEmpty(lastPasswd) && StringUtils.isNotEmpty(password) && lastPasswd.equals(password)) {
                    sdkUserRecord.setNickname(ucName);
                    sdkUserRecord.setLastLoginTime(System.currentTimeMillis());
                    SessionState.passwordRemembered = true;
                    SessionState.rememberedPassword = lastPasswd;
                    if (saveIsChecked) {
                        sdkUserRecord.setPhone("noPwd");
                        sdkUserRecord.setLoggedIn(true);
                    }
                } else {
                    sdkUserRecord.setNickname(ucName);
                    sdkUserRecord.setLastLoginTime(System.currentTimeMillis());
                    if (saveIsChecked && StringUtils.isNotEmpty(passwd)) {
                        sdkUserRecord.setPhone(passwd);
                    }
                }
            } else {
                sdkUserRecord.setNickname(ucName);
                sdkUserRecord.setLastLoginTime(System.currentTimeMillis());
                if (saveIsChecked && StringUtils.isNotEmpty(passwd)) {
                    sdkUserRecord.setPhone(passwd);
                }
            }
        }

        saveUcidRecord(sdkUserRecord);
    }

    private static UserRecord findUcidRecord(String nickname) {
        UcidHistoryDao dao = SingletonProvider.getSdkConfig();
        UserRecord record = dao.findAccountByName(nickname);
        return record;
    }

    /**
     * Marks the account type as 0 (password), records the current login in the game DAO, then
     * upserts the record. It returns true without checking either DAO result.
     */
    public static boolean saveUcidRecord(UserRecord record) {
        SdkPreference.setUserAccountType(0);
        AccountLog.debug("LoginCtrl", "saveUcidRecord", "更新ucid登录历史");
        UcidHistoryDao dao = SingletonProvider.getSdkConfig();
        AccountGameDao accountGameDao = SingletonProvider.getUserStore();
        accountGameDao.saveCurrentLogin();
        dao.upsertAccount(record);
        return true;
    }

    /**
     * Sends nothing and always returns a network-error response with an empty message.
     */
    private static synchronized SdkResponse emptyLogin(LoginInfo loginInfo) {
        return SdkResponse.networkError("");
    }

    /**
     * A null or empty sid is ignored, so the existing sid and timer stay in place. Otherwise the
     * sid is stored and cached, and the age clock restarts. The timer task is then replaced so it
     * first runs 60 s from now and repeats every 60 s, receiving timeout for its checks.
     */
    public static synchronized void setCurrentSid(String sid, int timeout) {
        AccountLog.debug("LoginCtrl", "setCurrentSid", "保存sid");
        if (sid != null && sid.length() > 0) {
            SessionState.sid = sid;
            AccountComponent.getInstance().saveSessionToCache();
            lastSidTime = System.currentTimeMillis();
            cancelSidRefreshTimer();
            sidRefreshTimer = new Timer();
            sidRefreshTimer.schedule(new TimestampTask(timeout), new Date(System.currentTimeMillis() + 60000L), 60000L);
        }
    }

    /**
     * timeout is in seconds. A refresh is due once the sid's age passes the lifetime minus 15
     * minutes. Example: timeout 3600 gives 3,600,000 − 900,000 = 2,700,000 ms, so a refresh is due
     * after 45 minutes. A timeout of 900 or less makes any non-negative age due.
     */
    static boolean needRefreshLogin(int timeout) {
        boolean needRefresh = false;
        long timespan = System.currentTimeMillis() - lastSidTime;
        // A negative age means the clock moved backwards. This forces a refresh even when no
        // network is available.
        if (timespan < 0L) {
            AccountLog.debug("LoginCtrl", "needRefreshLogin", "时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
            needRefresh = true;
        } else if (timespan > timeout * 1000 - 900000) {
            // refresh once less than 15 minutes of the sid lifetime are left
            if (NetworkType.isNetworkAvailable(SessionState.appContext)) {
                AccountLog.debug("LoginCtrl", "needRefreshLogin", "达到预定时间，执行刷新sid操作");
                needRefresh = true;
            } else {
                AccountLog.debug("LoginCtrl", "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
                AccountLog.warn("LoginCtrl", "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
                needRefresh = false;
            }
        }

        return needRefresh;
    }

    /**
     * Stores the sid only from a successful response with a non-empty sid and a positive timeout.
     * Missing fields default to "" and 0, so nothing changes.
     */
    public static void saveSidFromResult(SdkResponse response) {
        if (response != null && response.isSuccess()) {
            JSONObject data = (JSONObject) response.getData();
            String sid = JsonUtils.optString(data, "sid", "");
            int timeout = JsonUtils.optInt(data, "timeout", 0);
            if (sid != null && sid.length() > 0 && timeout > 0) {
                setCurrentSid(sid, timeout);
            }
        }
    }

    /**
     * Returns true only when the final response succeeded. It is false when backgroundLogin
     * returns null, which happens when no login type there qualifies.
     */
    static boolean refreshLogin() {
        RefreshLoginData request = new RefreshLoginData();
        request.setSid(SessionState.sid);
        SdkResponse response;
        // After a failed background login, the stale sid is not refreshed; the stored credential
        // is replayed instead.
        if (backgroundLoginFailed) {
            response = backgroundLogin();
        } else {
            response = SdkHttpWorker.sendSimple("account.refreshLogin", request, AppState.serverUrl);
            if (response.isSuccess()) {
                // A successful refresh stores the new sid, which also restarts the timer and the
                // age clock.
                JSONObject obj = (JSONObject) response.getData();

                try {
                    setCurrentSid(obj.getString("sid"), obj.getInt("timeout"));
                } catch (JSONException e) {
                    AccountLog.error("LoginCtrl", "refreshLogin", obj.toString());
                }
            } else if (response.hasValidCode()) {
                AccountLog.debug("LoginCtrl", "refreshLogin", "sid刷新失败，服务器返回sid失效。 无效的SID为" + SessionState.sid);
                response = backgroundLogin();
            } else if (!protocolErrorLogged) {
                AccountLog.debug("LoginCtrl", "refreshLogin", "sid刷新失败，不是SDK Server协议响应");
                protocolErrorLogged = true;
            }
        }

        return response != null ? response.isSuccess() : false;
    }

    /**
     * Replays the stored credential for login types 0, 3 and 301. The password or ticket and login
     * mode 2 are written into the shared SessionState.loginInfo before that login runs. A missing
     * credential cancels the timer and returns 101 or 140 at once, without touching
     * backgroundLoginFailed.
     */
    private static SdkResponse backgroundLogin() {
        AccountLog.debug("LoginCtrl", "backgroundLogin", "执行后台登录");
        SdkResponse response = null;
        if (SessionState.loginInfo != null && (SessionState.loginInfo.getLoginType() == 0 || SessionState.loginInfo.getLoginType() == 3 || SessionState.loginInfo.getLoginType() == 301)) {
            String ticket;
            if (SessionState.loginInfo.getLoginType() == 0) {
                ticket = getSavedCredential(SessionState.loginInfo.getPhoneNumber(), 0);
                if (TextUtils.isEmpty(ticket)) {
                    cancelSidRefreshTimer();
                    return SdkResponse.fromCode(101, "密码为空！");
                }

                SessionState.loginInfo.setPassword(ticket);
                SessionState.loginInfo.setLoginMode(2);
                // retryCount 1 allows one retry after a 133 key update. Whether the credential is
                // re-encoded depends on loginInfo's encoding type.
                response = ucLogin(1, SessionState.loginInfo, false);
            } else if (SessionState.loginInfo.getLoginType() == 3) {
                ticket = getSavedCredential(SessionState.loginInfo.getPhoneNumber(), 3);
                if (TextUtils.isEmpty(ticket)) {
                    cancelSidRefreshTimer();
                    return SdkResponse.fromCode(140, "ticket 为空！");
                }

                SessionState.loginInfo.setTicket(ticket);

                SessionState.loginInfo.setLoginMode(2);
                response = ticketLogin(SessionState.loginInfo, false);
            } else if (SessionState.loginInfo.getLoginType() == 301) {
                ticket = getSavedCredential(SessionState.loginInfo.getPhoneNumber(), 301);
                if (TextUtils.isEmpty(ticket)) {
                    cancelSidRefreshTimer();
                    return SdkResponse.fromCode(140, "ticket 为空！");
                }

                SessionState.loginInfo.setTicket(ticket);

                SessionState.loginInfo.setLoginMode(2);
                response = qqLogin(SessionState.loginInfo, false);
            }

            // Codes 101, 139 and 140 stop all further refreshes by cancelling the timer. Any other
            // failure, such as a network error, sets backgroundLoginFailed, so the next refresh
            // tries a full login again.
            switch (response.getCode()) {
                case 1:
                    backgroundLoginFailed = false;
                    break;
                case 101:
                    cancelSidRefreshTimer();
                    break;
                case 139:
                    cancelSidRefreshTimer();
                    break;
                case 140:
                    cancelSidRefreshTimer();
                    break;
                default:
                    backgroundLoginFailed = true;
            }
        } else {
            AccountLog.debug("LoginCtrl", "backgroundLogin", "不满足后台登录条件，忽略后台登录。");
        }

        return response;
    }

    /**
     * retryCount limits recursion after code 133. Example: retryCount 1 with a 133 updates the key
     * and calls changePassword(0, …), which rebuilds and encodes both passwords with the new key.
     * Any further 133 then returns -5. Unlike ucLogin, the key is updated only when a retry is
     * left.
     */
    public static SdkResponse changePassword(int retryCount, String oldPasswd, String newPasswd) {
        ChangePasswordData request;
        try {
            request = buildChangePasswordRequest(oldPasswd, newPasswd);
        } catch (Exception e) {
            return SdkResponse.failed(e.getMessage());
        }

        SdkResponse response = SdkHttpWorker.sendSimple("account.changePassword", request, AppState.serverUrl);
        if (response.isSuccess()) {
            // The server may return a new sid. It is stored only when it is non-empty and its
            // timeout is positive.
            saveSidFromResult(response);
            SessionState.loggedIn = true;
            SessionState.loggedOut = false;
            int type = SdkPreference.getUserAccountType();
            UserRecord record;
            // Only password accounts (type 0) rewrite their history record. The new encoded
            // password goes into the phone field, and the logged-in mark is cleared, so the old
            // remembered password is no longer reused.
            switch (type) {
                case 0:
                    record = new UserRecord();
                    if (StringUtils.isNotEmpty(SessionState.userName)) {
                        record.setNickname(SessionState.userName);
                    } else {
                        record.setNickname(String.valueOf(SessionState.ucid));
                    }

                    record.setPhone(request.getNewPassword());
                    record.setLoggedIn(false);
                    record.setLastLoginTime(System.currentTimeMillis());
                    saveUcidRecord(record);
                    SessionState.passwordRemembered = false;
                    SessionState.rememberedPassword = "";
            }
        } else if (response.getCode() == 133) {
            if (retryCount > 0) {
                boolean updated = SecurityCtrl.updateKey();
                if (!updated) {
                    response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
                } else {
                    response = changePassword(retryCount - 1, oldPasswd, newPasswd);
                }
            } else {
                response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
            }
        } else if (response.getCode() == 134) {
            response = SdkResponse.failed("安全验证失败，请联系客服。");
        }

        return response;
    }

    /**
     * The new password is encoded with mode 1 and the old one with mode 2. Either failure becomes
     * one generic exception, which changePassword returns as a failed response. The current sid is
     * attached to the request.
     */
    private static ChangePasswordData buildChangePasswordRequest(String oldPasswd, String newPasswd) throws Exception {
        String oldEnc;
        String newEnc;
        try {
            newEnc = SecurityCtrl.encode(1, newPasswd);
            oldEnc = SecurityCtrl.encode(2, oldPasswd);
        } catch (Exception ex) {
            AccountLog.error("LoginCtrl", "constructionChangePasswdData", "构造修改密码请求参数出现异常 " + ex.getMessage());
            throw new Exception("构造修改密码请求参数出现异常");
        }

        ChangePasswordData request = new ChangePasswordData();
        request.setSid(SessionState.sid);
        request.setPassword(oldEnc);
        request.setNewPassword(newEnc);
        request.setEncrypt(1);
        return request;
    }

    /**
     * Pulls this device's ucid history from the server and upserts one record per entry. It
     * returns true for any successful response, even one without a "uids" array.
     */
    public static boolean syncUcidHistoryRemote(Context context) {
        boolean success = false;
        EmptyData request = new EmptyData();
        SdkResponse response = SdkHttpWorker.sendSimple("account.ucidHistoryByDevice", request, AppState.serverUrl);

        AccountLog.debug("LoginCtrl", "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录,结果：" + response.isSuccess() + ", 响应码：" + response.getCode());

        if (response.isSuccess()) {
            JSONObject data = (JSONObject) response.getData();
            JSONArray uids = JsonUtils.optJsonArray(data, "uids", null);
            if (uids != null) {
                for (int i = 0; i < uids.length(); ++i) {
                    JSONObject uidInfo = null;
                    try {
                        // Reads the array from the end. With 3 entries, indices 2, 1 and 0 are
                        // saved in that order, so the first entry gets the latest lastLoginTime.
                        uidInfo = uids.getJSONObject(uids.length() - i - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String ucid = JsonUtils.optString(uidInfo, "ucid", "");
                    String passwd = JsonUtils.optString(uidInfo, "password", "");
                    // Entries without a ucid are skipped. A record counts as logged in exactly
                    // when the server sent a non-empty password for it.
                    if (ucid != null && ucid.length() > 0) {
                        UserRecord historyRecord = new UserRecord();
                        historyRecord.setNickname(ucid);
                        historyRecord.setPhone(passwd);
                        historyRecord.setLastLoginTime(System.currentTimeMillis());
                        if (passwd != null && passwd.length() > 0) {
                            historyRecord.setLoggedIn(true);
                        } else {
                            historyRecord.setLoggedIn(false);
                        }

                        saveUcidRecord(historyRecord);
                    }
                }
            }

            success = true;
        }

        return success;
    }

    /**
     * Returns the stored credential for a login type. Type 0 reads the ucid history's phone field.
     * Type 1 reads a preference record's token. Type 3 reads the account history ticket written by
     * saveAccountHistory. Type 301 reads the QQ ticket preference. Unknown types and a null QQ
     * ticket give "".
     */
    public static String getSavedCredential(String phone, int type) {
        String password = "";
        AccountRecord record;

        switch (type) {
            case 0:
                UserRecord historyRecord = SingletonProvider.getSdkConfig().findAccountByName(phone);
                if (historyRecord != null) {
                    password = historyRecord.getPhone();
                }
                break;

            case 1:
                SessionInfo preLoginRecord = SingletonProvider.getPreferences().findByAccount(phone);
                if (preLoginRecord != null) {
                    password = preLoginRecord.getToken();
                }
                break;

            case 3:
                record = SingletonProvider.getAppState().findByAccount(phone);
                if (record != null) {
                    password = record.getTicket();
                }
                break;

            case 301:
                password = SdkPreference.getQqLoginTicket();
                if (password == null) {
                    password = "";
                }
                break;

            default:
                password = "";
        }

        return password;
    }

    /**
     * Does nothing when no timer exists, so it can be called on every failure path.
     */
    public static void cancelSidRefreshTimer() {
        if (sidRefreshTimer != null) {
            sidRefreshTimer.cancel();
            sidRefreshTimer = null;
        }

    }

    /**
     * Creates the set on first use. This runs only from the synchronized ucLogin.
     */
    private static void setCaptchaRequired(String account, boolean needCaptcha) {
        if (captchaAccounts == null) {
            captchaAccounts = new HashSet();
        }

        if (needCaptcha) {
            if (!captchaAccounts.contains(account)) {
                captchaAccounts.add(account);
            }
        } else if (captchaAccounts.contains(account)) {
            captchaAccounts.remove(account);
        }

    }

    /**
     * Returns false when no captcha flag has been recorded yet or the account is empty. Otherwise
     * it reports the account's flag from the last password-login response.
     */
    public static boolean isNeedCaptcha(String account) {
        boolean need = false;
        if (captchaAccounts == null) {
            AccountLog.debug("LoginCtrl", "isNeedCaptcha", "checkCaptchaAccounts is null");
        } else if (StringUtils.isEmpty(account)) {
            AccountLog.debug("LoginCtrl", "isNeedCaptcha", "account is null");
        } else {
            need = captchaAccounts.contains(account);
        }

        return need;
    }

    public static SdkResponse sendSmsCode(String phoneNumber, String captcha) {
        MobileCaptchaData data = new MobileCaptchaData();
        data.setMobile(phoneNumber);
        if (StringUtils.isNotEmpty(captcha)) {
            data.setCaptcha(captcha);
        }

        SdkResponse response = SdkHttpWorker.sendSimple("account.sendSmsCode", data, DeviceInfo.appVersion);

        AccountLog.debug("LoginCtrl", "sendSmsCode", "请求发送短信验证码，手机号：" + phoneNumber + ",响应码：" + response.getCode());

        // Only code 99 is rewritten, to -5. Every other code, including failures, is passed
        // through.
        if (response.getCode() == 99) {
            response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
        }

        return response;
    }

    /**
     * The captcha is set even when empty, unlike the password login. On success the response's
     * ticket is saved as a type-3 credential, which backgroundLogin later replays through
     * ticketLogin.
     */
    private static synchronized SdkResponse mobileLogin(LoginInfo loginInfo, boolean background) {
        SmsLoginData request = new SmsLoginData();
        request.setMobile(loginInfo.getPhoneNumber());
        request.setSmsCode(loginInfo.getSmsCode());
        request.setCaptcha(loginInfo.getCaptcha());
        currentRequest = new SdkHttpWorker();
        SdkResponse response = currentRequest.send("account.smsCodeLogin", request, DeviceInfo.appVersion);
        currentRequest = null;

        AccountLog.debug("LoginCtrl", "mobileLogin", "执行mobile登录，手机号：" + loginInfo.getPhoneNumber() + ",登录结果：" + response.getCode() + ",登录响应码：" + response.getCode());

        if (response.isSuccess()) {
            backgroundLoginFailed = false;
            if (SdkPreference.getForceShowLogin()) {
                SdkPreference.setForceShowLogin(false);
            }

            // If sid or timeout is missing, applyLoginResult throws before loggedIn is set. The
            // history is then not saved, yet the successful response is still returned.
            JSONObject data = (JSONObject) response.getData();
            try {
                applyLoginResult(loginInfo, data);
                String ticket = data.optString("ticket");
                saveAccountHistory(loginInfo.getPhoneNumber(), ticket, 3);
            } catch (JSONException ex) {
                AccountLog.error("LoginCtrl", "mobileLogin", data.toString());
            }
        } else if (response.getCode() == 99) {
            response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
        }

        return response;
    }

    /**
     * Sets the account type and the last ticket account in preferences, then upserts the record.
     * It returns true only when both DAO writes succeed; the login methods ignore the result.
     */
    private static boolean saveAccountHistory(String account, String ticket, int loginType) {
        boolean success = false;

        AccountLog.debug("LoginCtrl", "saveAccountHistory", "更新登录历史");

        SdkPreference.setUserAccountType(loginType);
        SdkPreference.setLastLoginTicketAccount(account);

        AccountRecord record = new AccountRecord();
        record.setAccount(account);
        record.setTicket(ticket);
        record.setCategory(0);
        record.setLastLoginTime(System.currentTimeMillis());

        AccountHistoryDao accountHistoryDao = SingletonProvider.getAppState();
        AccountGameDao accountGameDao = SingletonProvider.getUserStore();

        boolean saveAccount = accountHistoryDao.upsertAccount(record);
        boolean saveAppLastLogin = accountGameDao.saveCurrentLogin();
        if (saveAccount && saveAppLastLogin) {
            success = true;
        }

        return success;
    }

    /**
     * On success it saves the ticket the caller supplied, not one from the response, under
     * loginInfo's own login type.
     */
    private static synchronized SdkResponse ticketLogin(LoginInfo loginInfo, boolean background) {
        AccountTicketData request = new AccountTicketData();
        request.setAccount(loginInfo.getPhoneNumber());
        request.setTicket(loginInfo.getTicket());
        request.setCaptcha(loginInfo.getCaptcha());
        currentRequest = new SdkHttpWorker();
        SdkResponse response = currentRequest.send("account.ticketLogin", request, DeviceInfo.appVersion);
        currentRequest = null;

        AccountLog.debug("LoginCtrl", "ticketLogin", "执行ticket登录，账号：" + loginInfo.getPhoneNumber() + ",登录结果：" + response.getCode() + ",登录响应码：" + response.getCode());

        if (response.isSuccess()) {
            backgroundLoginFailed = false;
            if (SdkPreference.getForceShowLogin()) {
                SdkPreference.setForceShowLogin(false);
            }

            JSONObject data = (JSONObject) response.getData();
            try {
                applyLoginResult(loginInfo, data);
                saveAccountHistory(loginInfo.getPhoneNumber(), loginInfo.getTicket(), loginInfo.getLoginType());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (response.getCode() == 99) {
            response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
        }

        return response;
    }

    /**
     * The access token is taken from loginInfo.getUserName(). On success the QQ ticket from the
     * response is kept in preferences; getSavedCredential(…, 301) reads it back for background
     * login.
     */
    private static synchronized SdkResponse qqLogin(LoginInfo loginInfo, boolean background) {
        TokenTicketData request = new TokenTicketData();
        request.setToken(loginInfo.getUserName());
        request.setTicket(loginInfo.getTicket());
        currentRequest = new SdkHttpWorker();
        SdkResponse response = currentRequest.send("account.qqLogin", request, DeviceInfo.appVersion);
        currentRequest = null;

        AccountLog.debug("LoginCtrl", "qqLogin", "执行qq号登录,登录结果：" + response.getCode() + ",登录响应码：" + response.getCode());

        if (response.isSuccess()) {
            backgroundLoginFailed = false;
            if (SdkPreference.getForceShowLogin()) {
                SdkPreference.setForceShowLogin(false);
            }

            JSONObject data = (JSONObject) response.getData();
            try {
                SdkPreference.setUserAccountType(301);
                SdkPreference.setQqAccessToken(loginInfo.getUserName());
                SdkPreference.setQqLoginTicket(data.optString("ticket"));
                SdkPreference.setQqLoginNickName(data.optString("nickName"));
                loginInfo.setUcid(String.valueOf(data.optInt("ucid")));
                applyLoginResult(loginInfo, data);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            // Codes 10, 139 and 140 clear the stored ticket. The next background login then finds
            // it empty and returns 140 without sending anything.
            if (response.getCode() == 10 || response.getCode() == 139 || response.getCode() == 140) {
                SdkPreference.setQqLoginTicket("");
            }

            if (response.getCode() == 99) {
                response = SdkResponse.fromCode(-5, "网络没有响应，请稍后再试");
            }
        }

        return response;
    }

    /**
     * ucid falls back to 0 when missing, but sid and timeout are required: a missing one throws
     * before loggedIn is set. The component state is refreshed only after the session is fully
     * marked as logged in.
     */
    private static void applyLoginResult(LoginInfo loginInfo, JSONObject data) throws JSONException {
        SessionState.ucid = data.optInt("ucid");
        SessionState.platformName = "游戏中心";
        SessionState.nickname = data.optString("nickName");

        setCurrentSid(data.getString("sid"), data.getInt("timeout"));
        SessionState.loginInfo = loginInfo;
        SessionState.userName = loginInfo.getPhoneNumber();

        SessionState.loggedIn = true;
        SessionState.loggedOut = false;
        AccountComponent.getInstance().refreshState();
    }
}
