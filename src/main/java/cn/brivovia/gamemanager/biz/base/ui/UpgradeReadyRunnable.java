/*
 * Posted two seconds after a new version is found. It closes the loading dialog, then shows the
 * update dialog when forceUpdate is true or starts the download service at once when it is false.
 */
package cn.brivovia.gamemanager.biz.base.ui;

class UpgradeReadyRunnable implements Runnable {
	UpgradeReadyRunnable(UpgradeChecker checker, String description,
			String appUrl) {
		upgrader = checker;
		this.description = description;
		this.appUrl = appUrl;
	}

	@Override
	public void run() {
		upgrader.loadingDialog.dismissIfShowing();
		if (upgrader.forceUpdate)
			UpgradeChecker.callShowUpgradeDialog(upgrader, description, appUrl);
		else
			upgrader.startUpgradeService(appUrl);
	}

	final UpgradeChecker upgrader;
	final String description;
	final String appUrl;
}
