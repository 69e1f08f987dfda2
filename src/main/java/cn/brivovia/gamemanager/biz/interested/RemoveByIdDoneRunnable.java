/*
 * Runs on the UI thread after rows were removed by id. It refreshes the existing adapter and shows
 * the empty notice only when no rows remain.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.view.View;

class RemoveByIdDoneRunnable implements Runnable {

	final RemoveByIdRunnable task;

	RemoveByIdDoneRunnable(RemoveByIdRunnable task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.page.adapter.notifyDataSetChanged();
		if (task.page.adapter.isEmpty()) {
			task.page.emptyView.setVisibility(View.VISIBLE);
		} else {
			task.page.emptyView.setVisibility(View.GONE);
		}
	}
	

}
