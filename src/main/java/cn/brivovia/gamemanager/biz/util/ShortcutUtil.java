package cn.brivovia.gamemanager.biz.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cn.brivovia.gameb.R;

/**
 * Home-screen shortcuts: the launcher shortcut and the "my games" one, which opens MainActivity
 * on the My Games page (extra launchmygamespage).
 */
public class ShortcutUtil {

    private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private static final String[] LAUNCHER_AUTHORITIES = { "com.android.launcher.settings",
            "com.android.launcher2.settings", "com.android.launcher3.settings" };

    /** Version and build of this client; a change means the shortcuts should be refreshed. */
    public static String getBuildSeriesNumber(Context context) {
        return BusinessUtil.getVersionName(context) + "_" + context.getString(R.string.build);
    }

    /**
     * Counts the launcher's shortcuts titled name that point at packageName; 0 when none or when
     * the launcher cannot be asked.
     */
    public static int queryShortcut(Context context, String name, String packageName) {
        ContentResolver resolver = context.getContentResolver();
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(Uri.parse("content://" + authority + "/favorites?notify=true"),
                        new String[] { "intent" }, "title=?", new String[] { name }, null);
                if (cursor != null) {
                    int count = 0;
                    while (cursor.moveToNext()) {
                        String intent = cursor.getString(0);
                        if (intent != null && intent.contains(packageName)) {
                            count++;
                        }
                    }
                    return count;
                }
            } catch (Exception e) {
                // this launcher is not present or not readable
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return 0;
    }

    /** Same as queryShortcut. */
    public static int getShortcutCount(Context context, String name, String packageName) {
        return queryShortcut(context, name, packageName);
    }

    public static void createShortcut(Context context, String name, int iconResId) {
        Intent intent = new Intent(ACTION_INSTALL);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, buildLaunchIntent(context, name));
        context.sendBroadcast(intent);
    }

    /** Removes the shortcut titled name and adds it again with the given icon. */
    public static void replaceShortcut(Context context, String name, int iconResId) {
        Intent intent = new Intent(ACTION_UNINSTALL);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, buildLaunchIntent(context, name));
        context.sendBroadcast(intent);
        createShortcut(context, name, iconResId);
    }

    /** Same as replaceShortcut. */
    public static void updateShortcut(Context context, String name, int iconResId) {
        replaceShortcut(context, name, iconResId);
    }

    private static Intent buildLaunchIntent(Context context, String name) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        if (name.equals(context.getString(R.string.mygame_name))) {
            launch = new Intent(Intent.ACTION_MAIN).setClassName(context,
                    "cn.brivovia.gamemanager.activity.MainActivity");
            launch.putExtra("launchmygamespage", true);
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launch;
    }
}
