/*
 * Unfollows every checked row on a background thread and counts a stat event for each. It then
 * removes those rows on the UI thread and runs the done runnable there.
 */
package cn.brivovia.gamemanager.biz.interested;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

/**
 * 批量取消关注
 */
class UnfollowSelectedRunnable implements Runnable {
	
	final InterestedGamePage page;

	UnfollowSelectedRunnable(InterestedGamePage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// 后台取消关注选中的游戏
		List positions = page.selectionManager.getCheckedPositions();
		
		final List removedItems = new ArrayList();
		// Each item is read before any row is removed, so all positions point into the same list.
		// Example: checked [0, 2] unfollows the rows at 0 and 2.
		for (Integer position : (List<Integer>) positions) {
			InterestItem item = page.adapter.getItemAt(position);
			InterestedGameManager.getInstance().unfollowGame(page.context2, item.game.gameId, item.game.packageName, false);
			// Added whatever unfollowGame returns.
			removedItems.add(item);
			
			// 统计取消
			StatReporter.getInstance().countStat("btn_unbookonlinegame`wdgz`" + item.game.gameId + "`");
		}

		TaskExecutor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (InterestedGamePage.dataLock) {
					page.games.removeAll(removedItems);
				}
				new UnfollowSelectedDoneRunnable(UnfollowSelectedRunnable.this).run();
			}
		});
	}

}
