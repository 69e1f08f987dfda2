/*
 * Background half of the upgrade page load: rebuilds the upgrade and ignored lists off the UI
 * thread, then posts UpgradeRefreshTask to show them.
 */
package cn.brivovia.gamemanager.biz.mygames;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class UpgradeLoadTask implements Runnable{

	final UpgradePage page;
	
	UpgradeLoadTask(UpgradePage page) {
		super();
		this.page = page;
	}

	@Override
	public void run() {
		page.buildUpgradeLists();
		//this is the execution on UI thread
        TaskExecutor.runOnUiThread(new UpgradeRefreshTask(this));
	}
}
