/*
 * After a data insert, binds a new adapter over the page's games list on the UI thread and
 * dismisses the loading dialog. It shows the empty notice only when the list has no rows.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.view.View;

/**
 * 重新加载列表
 */
class ReloadListRunnable implements Runnable {
	
	final InterestedGamePage page;
	
	ReloadListRunnable(InterestedGamePage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.adapter = new InterestedGameAdapter(page);
		page.adapter.setData(page.games);
		page.listView.setAdapter(page.adapter);

		page.initDependencies();
		if (page.adapter.isEmpty()) {
			page.emptyView.setVisibility(View.VISIBLE);
		} else {
			page.emptyView.setVisibility(View.GONE);
		}
	}

}
