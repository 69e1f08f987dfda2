/*
 * Records the user's silent-install choice: each button reports a stat with y or n and commits the
 * matching boolean to the silent_install preference.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.biz.n.StatBuilder;

/**
 * 是否启用静默安装
 */
class SilentInstallCallback implements MessageBoxCallback {
	final MessageBoxActivity activity;
	final BrivoViaClientApplication application;

	SilentInstallCallback(MessageBoxActivity messageBoxActivity,
			BrivoViaClientApplication application) {
		this.activity = messageBoxActivity;
		this.application = application;
	}

	@Override
	public void onSecondButtonClick(boolean isSecond) {
		StatBuilder.report(null, "btn_silentinstall", "scxz_jmaz", "y", null);
		// commit writes synchronously, so the value is stored before this method returns.
		application.getPreferences().edit()
				.putBoolean("silent_install", true)
				.commit();
	}

	@Override
	public void onFirstButtonClick(boolean isFirst) {
		// The first button is the refusal: it stores false, overwriting any earlier yes.
		StatBuilder.report(null, "btn_silentinstall", "scxz_jmaz", "n", null);
		application.getPreferences().edit()
				.putBoolean("silent_install", false)
				.commit();
	}

}
