/*
 * Starts one upgrade download off the UI thread: it builds the download-record JSON from the
 * item's stored package info, hands it to DownloadTasks with startFlag, records a stat event, and
 * then posts UpgradeButtonResetTask so the row changes on the UI thread. holder and button are
 * null when upgrade-all started an item whose row is not on screen.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.widget.Button;

import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.logging.Logger;

class UpgradeStartTask implements Runnable{

	/** 开始任务标记，是否运行自动开始 */
	final boolean startFlag;
	final UpgradePage page;
	final UpgradeItem item;
	final UpgradeViewHolder holder;
	final Button button;

	UpgradeStartTask(UpgradePage page, UpgradeItem item, boolean startFlag,
			UpgradeViewHolder holder, Button button) {
		super();
		this.page = page;
		this.item = item;
		this.startFlag = startFlag;
		this.holder = holder;
		this.button = button;
	}



	@Override
	public void run() {
		String gameLabel = item.installedInfo.label;
		// An empty or missing stored label falls back to the label read through the package
		// manager.
		if(gameLabel == null || "".equals(gameLabel)){
			gameLabel = (String)item.installedInfo.getAppLabel(page.packageManager);
		}
		DownloadTasks.startTaskWithFlag(page.buildDownloadRecordJson(item.installedInfo.pkgInfo.rawJson,
				item.installedInfo.packageName,
				gameLabel),
				startFlag);
		
		// When the preference marks the upgrade as coming from a notification, the stat event also
		// carries the stored notification id, default 0.
		if(page.app.getPreferences().getBoolean("pref_key_from_notifictions_upgrade", false)){
            int notificationId = page.app.getPreferences().getInt("pref_key_from_notifictions_id", 0);
            StatReporter.getInstance().countStat("btn_upgrade`wdyx_kgxyx_xx`" + item.installedInfo.gameId + "`"+notificationId);
            Logger.debug("wdyx_kgxyx_xx>>>>>>"+ item.installedInfo.gameId + "`"+notificationId);
        }else{
            StatReporter.getInstance().countStat("btn_upgrade`wdyx_kgxyx`"+ item.installedInfo.gameId + "`");
        }
		// 将置于灰色UI刷新事件发送出去
        TaskExecutor.runOnUiThread(new UpgradeButtonResetTask(this));
	}
}
