/*
 * Posted to the UI thread by UpgradeStartTask after a download is handed off; it switches the row
 * to its updating look, disables ignoring, and refreshes the adapter.
 */
package cn.brivovia.gamemanager.biz.mygames;

class UpgradeButtonResetTask implements Runnable{

	final UpgradeStartTask task;
	
	
	
	UpgradeButtonResetTask(UpgradeStartTask task) {
		super();
		this.task = task;
	}



	@Override
	public void run() {
		if (task.holder != null && task.button != null) {
            task.page.markUpdating(task.holder, task.button);
            task.holder.ignoreButton.setEnabled(false);
        }
		
		task.page.adapter.notifyDataSetChanged();
        
	}
}
