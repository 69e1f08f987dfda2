/*
 * Checks whether the LaunchInfo package is installed and, if so, whether checkPackageInstalled
 * returns true. An installed package with a true result opens the upgrade page; every other case
 * opens the detail page. It then counts a stat ending in 1 (not installed), 2 (upgrade page) or 3
 * (installed, false result).
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.util.PackageUtil;

/**
 * 根据安装状态打开升级页或详情页，并上报结果。
 */
class LaunchResultTask implements Runnable {

	final LaunchMarketActivity activity;
	final LaunchInfo info;

	LaunchResultTask(LaunchMarketActivity activity, LaunchInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void run() {
		boolean installed = PackageUtil.isInstalled(this.activity,
                this.info.packageName);
		boolean needUpdated = false;
		if (installed) {
			// Called only for installed packages; otherwise needUpdated stays false, so the detail
			// page opens.
			needUpdated = this.activity.checkPackageInstalled(this.info);
		}
		String countStat = null;

		if (installed && needUpdated) {
			this.activity.openMyGameUpgrade();
            countStat = "choose9gameresult`" + "yysddy" + "`2`";
		} else {
			this.activity.openGameDetail(info);
			if (!installed) {
                countStat =  "choose9gameresult`" + "yysddy" + "`1`";
			} else if (!needUpdated) {
                countStat = "choose9gameresult`" + "yysddy" + "`3`";
			}
		}
        if(countStat != null)
            StatReporter.getInstance().countStat(countStat);
	}
}
