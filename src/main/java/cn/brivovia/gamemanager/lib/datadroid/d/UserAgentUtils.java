/*
 * Builds the User-Agent text once per process from the package name and version name and the
 * device's Android release, model and build id, then returns the cached value.
 */
package cn.brivovia.gamemanager.lib.datadroid.d;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Builds the User-Agent sent by network connections.
 */
public final class UserAgentUtils {

    /**
     * Null until the first get; because get is synchronized, concurrent first calls build it only
     * once.
     */
    private static String userAgent;

    private UserAgentUtils() {
    }

    /** "package/version (Linux; Android release; model Build/id)", built once. */
    public static synchronized String get(Context context) {
        if (userAgent == null) {
            String version = "";
            try {
                // If the package can't be found the version stays empty, giving text like "pkg/
                // (Linux; ...".
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            userAgent = context.getPackageName() + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE
                    + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        }
        return userAgent;
    }
}
