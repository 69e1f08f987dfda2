/*
 * When the first load ends, binds a new adapter over the page's games list and dismisses the
 * loading dialog. If there are no rows, it shows the empty notice and hides the edit button.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.view.View;

/**
 * 展示我关注的游戏列表
 */
class  ShowListRunnable implements Runnable {

	final LoadDataRunnable task;

	ShowListRunnable(LoadDataRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.page.adapter = new InterestedGameAdapter(task.page);
		task.page.adapter.setData(task.page.games);
		task.page.listView.setAdapter(task.page.adapter);

		task.page.initDependencies();

		if (task.page.adapter.isEmpty()) {
			task.page.emptyView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the button's space in the header.
			task.page.editButton.setVisibility(View.INVISIBLE);
		} else {
			task.page.emptyView.setVisibility(View.GONE);
			task.page.editButton.setVisibility(View.VISIBLE);
		}
	}


}
