package cn.brivovia.gamemanager.biz.account.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import cn.brivovia.gamemanager.biz.account.model.SessionState;

/**
 * App facts the account module reports about itself: version and device token. init hands the
 * application context to the module before anything else in it runs.
 */
public class AccountLogger {

    public static void init(Context context) {
        SessionState.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The version code as text, "" if it can't be read.
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The device's ANDROID_ID, "" if it can't be read.
     */
    public static String getDeviceToken(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
