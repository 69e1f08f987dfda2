/*
 * Keeps launcher shortcuts in step with the installed build: on first launch it records the build
 * number and updates shortcuts, and later launches do this again only when the stored build number
 * differs.
 */
package cn.brivovia.gamemanager.activity;

import android.content.SharedPreferences;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.util.ShortcutUtil;
import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 快捷方式检测
 */
class ShortcutCheckTask implements Runnable {

	final UserGuideActivity activity;

	ShortcutCheckTask(UserGuideActivity userGuideActivity) {
		this.activity = userGuideActivity;
	}

	@Override
	public void run() {
		// 检测快捷方式
		SharedPreferences sp = activity.app.getPreferences();
		// A missing key reads as true, so a fresh install counts as a first launch.
		boolean isFirstTimeLaunchAPP = sp.getBoolean(
				"prefs_key_shortcut", true);

		String currentBuildNumber = ShortcutUtil.getBuildSeriesNumber(activity);
		String lastBuildNumber = sp.getString(
				"prefs_key_build_series_number", null);
		Logger.debug(">>>> isFirstTimeLaunchAPP:" + isFirstTimeLaunchAPP);

		SharedPreferences.Editor editor = sp.edit();

		if (isFirstTimeLaunchAPP) {
			editor.putBoolean("prefs_key_shortcut", false)
					.commit();
			editor.putString(
					"prefs_key_build_series_number",
					currentBuildNumber).commit();
			activity.updateShortcuts();
		} else { // 非首次启动应用
			// A null stored build number skips the update; for example, stored 100 with current
			// 101 triggers it, while 101 and 101 does nothing.
			if (null != lastBuildNumber
					&& !lastBuildNumber.equals(currentBuildNumber)) {
				// 应用版本有变化，更新快捷方式
				final String appName = "游戏中心";
				int i = ShortcutUtil.getShortcutCount(activity, appName, activity.getPackageName());
				// The existing shortcut is rewritten only if at least one is found under the app
				// name.
				if (i > 0) {
					ShortcutUtil.updateShortcut(activity, appName,
							R.drawable.icon);
				}
				editor.putBoolean("prefs_key_shortcut", false)
						.commit();
				editor.putString(
						"prefs_key_build_series_number",
						currentBuildNumber).commit();
				// The new-version flag is reset whenever a changed build is detected.
				editor.putBoolean("pref_has_new_version", false).commit();
				activity.updateShortcuts();
			}
		}
	}
}
