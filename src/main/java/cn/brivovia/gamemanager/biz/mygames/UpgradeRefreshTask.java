/*
 * UI-thread step after UpgradeLoadTask: rebinds the groups to the freshly built lists, updates the
 * empty notice, button and published count, then redraws rows.
 */
package cn.brivovia.gamemanager.biz.mygames;

class UpgradeRefreshTask implements Runnable{

	final UpgradeLoadTask loader;
	
	UpgradeRefreshTask(UpgradeLoadTask loader) {
		super();
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.page.initDependencies();
		loader.page.refreshViewState();
		loader.page.updateUpgradeCount();

		loader.page.adapter.notifyDataSetChanged();
	}
}
