/*
 * Exposes two SharedPreferences files as static accessors for the session id, login accounts,
 * auto-login flags, captcha text, config file hashes and QQ login values. initPreferences opens
 * both files lazily from SystemUtil's context, so that context must be set before the first call
 * that needs storage. Getters fall back to defaults while the context is unavailable. Setters are
 * synchronized on the class and write with commit, so each value is on disk when they return. The
 * random-count methods key a counter in the second file by the account that getLastLoginUCAccount
 * reads from the first, and clearSession resets the first file's login keys to the same defaults
 * the getters use.
 */
package cn.brivovia.gamemanager.biz.account.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.ScreenUtils;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

/**
 * SDK的偏好设置存储。
 */
public class SdkPreference {

    /**
     * Main store for session and login keys; it stays null until initPreferences runs with a
     * context available.
     */
    private static SharedPreferences prefs = null;
    /**
     * Separate store that holds only the per-account counters, so clearSession, which edits prefs
     * only, leaves these counts intact.
     */
    private static SharedPreferences randomPrefs = null;

    /**
     * Synchronized so concurrent first calls open each file once. Each field is set only while it
     * is still null and a context exists, so repeat calls are harmless and a later call retries
     * after an earlier one found no context.
     */
    private static synchronized void initPreferences() {
        if (prefs == null && SystemUtil.getContext() != null) {
            prefs = SystemUtil.getContext().getSharedPreferences("cn.uc.gamesdk.pref", Context.MODE_PRIVATE);
        }

        if (randomPrefs == null && SystemUtil.getContext() != null) {
            randomPrefs = SystemUtil.getContext().getSharedPreferences("cn.uc.gamesdk.random.pref", Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取当前UC账号的随机提示的次数
     */
    public static int getRandomCount() {
        // Counts only for account type 0, keyed by the last login account. It returns 0 for other
        // types, when the store is unavailable, or for an account with no count yet.
        int result = 0;

        if (randomPrefs == null) {
            initPreferences();
        }

        if (randomPrefs != null) {
            String key = "";
            // 账号类型0：UC账号
            if (getUserAccountType() == 0) {
                key = getLastLoginUCAccount();
                result = randomPrefs.getInt(key, 0);
            }
        }
        return result;
    }

    /**
     * 提示次数+1
     */
    public static synchronized void incrementRandomCount() {
        if (randomPrefs == null) {
            initPreferences();
        }

        String key = "";
        // Non-zero types use the empty key, but getRandomCount returns 0 for them, so the value
        // written under that key is 1.
        if (getUserAccountType() == 0) {
            key = getLastLoginUCAccount();
        } else {
            key = "";
        }

        // The class lock held here also guards setLastLoginUCAccount and setUserAccountType, so
        // the key and the count cannot change between this read and the write among synchronized
        // callers. For type 0 and account "a", successive calls store 1, 2, 3 under "a".
        int result = getRandomCount();
        SharedPreferences.Editor editor = randomPrefs.edit();
        editor.putInt(key, ++result);
        editor.commit();
    }

    public static boolean hasSessionId() {
        String sessionId = getSessionId();
        // clearSession writes an empty id instead of removing the key, so this check must treat
        // the empty string the same as no id at all.
        return StringUtils.isNotEmpty(sessionId);
    }

    public static synchronized void setSessionId(String sessionId) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.si", sessionId);
        editor.commit();
    }

    public static String getSessionId() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            // A null default means "never stored", which is distinct from the empty value
            // clearSession leaves behind.
            result = prefs.getString("cn.uc.gamesdk.si", null);
        }
        return result;
    }

    public static synchronized void setUserAccountType(int type) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cn.uc.gamesdk.useraccounttype", type);
        editor.commit();
    }

    public static int getUserAccountType() {
        if (prefs == null) {
            initPreferences();
        }

        int result = 0;
        if (prefs != null) {
            // Defaults to 0, both when unset and when the store is unavailable. Type 0 is the case
            // getRandomCount counts and getLastAccountByType maps to getLastLoginUCAccount.
            result = prefs.getInt("cn.uc.gamesdk.useraccounttype", 0);
        }

        return result;
    }

    public static String getOrientation() {
        if (prefs == null) {
            initPreferences();
        }

        String result = "P";

        if (prefs != null) {
            // A stored value wins. When the key is absent, ScreenUtils.isPortrait picks "P" or
            // "L". The fallback is evaluated on every call, even when a value is stored, and "P"
            // is returned if the store cannot open.
            result = prefs.getString("cn.uc.gamesdk.orient", (ScreenUtils.isPortrait() ? "P" : "L"));
        }
        return result;
    }

    /**
     * 保存打包渠道配置的MD5值
     */
    public static synchronized void setPackFileMd5(String packFileMd5) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.setting.packfile.md5", packFileMd5);
        editor.commit();
    }

    public static String getPackFileMd5() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            // Read by PackParamIni.isPackFileModified, where null means no hash was ever saved and
            // the asset is therefore reported as modified.
            result = prefs.getString("cn.uc.gamesdk.setting.packfile.md5", null);
        }
        return result;
    }

    /**
     * 设置最近登录的UC账号
     */
    public static synchronized void setLastLoginUCAccount(String account) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.lastLoginUCAccount", account);
        editor.commit();
    }

    /**
     * 获取最近登录的UC账号
     */
    public static String getLastLoginUCAccount() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            // Gives an empty string when unset but null when the store cannot open, so
            // getRandomCount and getLastAccountByType can receive null.
            result = prefs.getString("cn.uc.gamesdk.lastLoginUCAccount", "");
        }
        return result;
    }

    /**
     * 获取最近登录的游戏的账号。
     */
    public static String getLastLoginGameAccount() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            result = prefs.getString("cn.uc.gamesdk.lastLoginGameAccount", "");
        }
        return result;
    }

    /**
     * 设置最后一个登陆的票据账号
     */
    public static synchronized void setLastLoginTicketAccount(String account) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.lastLoginTicketAccount", account);
        editor.commit();
    }

    public static String getLastLoginTicketAccount() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            result = prefs.getString("cn.uc.gamesdk.lastLoginTicketAccount", "");
        }
        return result;
    }

    /**
     * 设置自动登录状态
     */
    public static synchronized void setAutoLoginState(boolean loginState) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cn.uc.gamesdk.autoLoginState", loginState);
        editor.commit();
    }

    public static String getLastAccountByType(int accountType) {
        String lastAccount = "";
        // Maps a type code to the value that identifies its last login: 0 the UC account, 1 the
        // game account, 3 the ticket account, 301 the QQ access token. Any other code, such as 2,
        // returns the empty string set above.
        switch (accountType) {
            case 0: // UC账号
                lastAccount = SdkPreference.getLastLoginUCAccount();
                break;

            case 1: // 游戏账号
                lastAccount = SdkPreference.getLastLoginGameAccount();
                break;

            case 3: // 票据账号
                lastAccount = SdkPreference.getLastLoginTicketAccount();
                break;

            case 301: // QQ
                lastAccount = SdkPreference.getQqAccessToken();
                break;

            default:
                break;
        }

        return lastAccount;
    }

    /**
     * 获取自动登录状态
     */
    public static boolean getAutoLoginState() {
        if (prefs == null) {
            initPreferences();
        }

        boolean result = true;
        if (prefs != null) {
            // Defaults to true, so auto-login stays on until setAutoLoginState(false) is stored;
            // clearSession writes true back.
            result = prefs.getBoolean("cn.uc.gamesdk.autoLoginState", true);
        }
        AccountLog.debug("SdkPreference", "getAutoLoginState", "autoLoginState = " + result);
        return result;
    }

    /**
     * 设置强制显示登陆界面状态
     */
    public static synchronized void setForceShowLogin(boolean isForce) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cn.uc.gamesdk.forceShowLogin", isForce);
        editor.commit();
    }

    /**
     * 获取强制显示登陆界面状态
     */
    public static boolean getForceShowLogin() {
        if (prefs == null) {
            initPreferences();
        }

        boolean result = false;
        if (prefs != null) {
            // Defaults to false, and clearSession writes false back, so forced display only lasts
            // until the session is cleared.
            result = prefs.getBoolean("cn.uc.gamesdk.forceShowLogin", false);
        }
        AccountLog.debug("SdkPreference", "getForceShowLogin", "forcingEnterLogin = " + result);
        return result;
    }

    public static synchronized void setSystemConfigFileMd5(String systemConfigFileMd5) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.systemConfigFile.md5", systemConfigFileMd5);
        editor.commit();
    }

    public static String getSystemConfigFileMd5() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            // Null when never saved; clearSession does not touch this key, so the hash survives a
            // logout.
            result = prefs.getString("cn.uc.gamesdk.systemConfigFile.md5", null);
        }
        return result;
    }

    /**
     * 保存验证码信息。
     */
    public static synchronized void setVerifyCode(String verifyCode) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.verifyCode", verifyCode);
        editor.commit();
    }

    /**
     * 获取验证码信息。
     */
    public static String getVerifyCode() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            // Empty string when unset; null only when the store cannot open.
            result = prefs.getString("cn.uc.gamesdk.verifyCode", "");
        }
        return result;
    }

    /**
     * 清空会话及登录相关的保存值
     */
    public static void clearSession() {
        if (prefs == null) {
            initPreferences();
        }

        // Writes the same values the getters use as defaults, so afterwards they read as they
        // would on a fresh install: no session, type 0, empty accounts, auto-login on, forced
        // login off. Keys not listed here survive, including the QQ values, verify code, both file
        // hashes and the random counters in the other file.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cn.uc.gamesdk.si", "");
            editor.putInt("cn.uc.gamesdk.useraccounttype", 0);
            editor.putString("cn.uc.gamesdk.lastLoginUCAccount", "");
            editor.putString("cn.uc.gamesdk.lastLoginGameAccount", "");
            editor.putString("cn.uc.gamesdk.lastLoginTicketAccount", "");

            editor.putBoolean("cn.uc.gamesdk.autoLoginState", true);
            editor.putBoolean("cn.uc.gamesdk.forceShowLogin", false);

            // A single commit applies all seven writes together and blocks until they are stored.
            editor.commit();
        }
    }

    /**
     * 保存qq登陆的AccessToken
     */
    public static synchronized void setQqAccessToken(String qqAccessToken) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.qqAccessToken", qqAccessToken);
        editor.commit();
    }

    /**
     * 获取qq登陆的AccessToken
     */
    public static String getQqAccessToken() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            // Also returned by getLastAccountByType for type 301, with an empty-string default
            // when no token is stored.
            result = prefs.getString("cn.uc.gamesdk.qqAccessToken", "");
        }
        return result;
    }

    /**
     * 保存qq登录的Ticket
     */
    public static synchronized void setQqLoginTicket(String qqTicket) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.qqLoginTicket", qqTicket);
        editor.commit();
    }

    /**
     * 获取qq登录的Ticket
     */
    public static String getQqLoginTicket() {
        if (prefs == null) {
            initPreferences();
        }

        String result = null;
        if (prefs != null) {
            result = prefs.getString("cn.uc.gamesdk.qqLoginTicket", "");
        }
        return result;
    }

    /**
     * 保存qq登录的NickName
     */
    public static synchronized void setQqLoginNickName(String nickName) {
        if (prefs == null) {
            initPreferences();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cn.uc.gamesdk.qqLoginNickName", nickName);
        editor.commit();
    }
}
