package cn.brivovia.gamemanager.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Whether the Google services framework is on the device, and whether a game needs it.
 */
public final class GoogleFrameworkUtils {

    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String GMS_VERSION_KEY = "com.google.android.gms.version";

    private GoogleFrameworkUtils() {
    }

    public static boolean isFrameworkInstalled(Context context) {
        return PackageUtil.isInstalled(context, GSF_PACKAGE);
    }

    /** True if the installed package declares Google services and the framework is missing. */
    public static boolean isNeedInstall(Context context, String packageName) {
        if (isFrameworkInstalled(context)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.containsKey(GMS_VERSION_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package's label, or its name if it is not installed. */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
