/*
 * Scans the external storage root with the page's scanDirectory and logs the page's apkInfoCache.
 * It then queues a ScanCompleteTask on TaskExecutor for the finishing UI steps.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.os.Environment;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

// 同步扫SD卡目录apk包
class ExternalStorageScanTask implements Runnable {
	final SpaceManagerPkgsPage controller;

	ExternalStorageScanTask(SpaceManagerPkgsPage displayer) {
		controller = displayer;
	}

	@Override
	public void run() {

		controller.scanDirectory(Environment.getExternalStorageDirectory());

		Logger.debug("=-----------------------------------------------------"
				+ controller.apkInfoCache.toString());
		TaskExecutor.execute(new ScanCompleteTask(this));
	}
}
