/*
 * Runnable that fills its owner's filteredApps set from readFilteredApps off the calling thread.
 */
package cn.brivovia.gamemanager.biz.upgrade;

class FilteredAppsLoader implements Runnable {
	
	final UpgradeAppManager owner;
	
	FilteredAppsLoader (UpgradeAppManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.filteredApps = UpgradeAppManager.readFilteredApps(owner.app);
	}
}
