/*
 * Checks whether a package is installed by asking the package manager for its info.
 */
package cn.brivovia.gamemanager.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about installed packages.
 */
public final class PackageUtil {

    private PackageUtil() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetches basic info only; the result is unused, and success alone means
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
