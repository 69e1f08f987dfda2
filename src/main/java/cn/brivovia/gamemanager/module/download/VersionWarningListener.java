/*
 * Handles the buttons of the version warning dialog. The first button starts the download anyway
 * with the original request JSON; the second only records a statistic tagged with the game's
 * statusId.
 */
package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.model.pojo.GameConfigInfo;

import org.json.JSONObject;

/**
 * 版本以不兼容时，给用户的提示窗口中的按钮点击事件回调
 */
final class VersionWarningListener implements MessageBoxCallback {
	final GameConfigInfo versionInfo;
	final JSONObject downloadJson;

	VersionWarningListener(GameConfigInfo versionInfo, JSONObject downloadJson) {
		this.versionInfo = versionInfo;
		this.downloadJson = downloadJson;
	}

	@Override
	public void onSecondButtonClick(boolean hasCheck) {
		// hasCheck is ignored by both buttons.
		StatReporter.getInstance().countStat("btn_donotdown`bbdhk`" + versionInfo.statusId + "`");
	}

	@Override
	public void onFirstButtonClick(boolean hasCheck) {
		DownloadTasks.startTaskWithView(null, downloadJson, false);
	}

}
