/*
 * Runs on a worker thread to load the filtered-app set and store it in the owning manager's
 * excludedPackages field.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.biz.upgrade.UpgradeAppManager;

class ExcludedPackagesLoader implements Runnable {
	final InstalledGameManager owner;

	ExcludedPackagesLoader(InstalledGameManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.excludedPackages = UpgradeAppManager.readFilteredApps(this.owner.app);
	}
}
