package cn.brivovia.gamemanager.biz.interested;

import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

/**
 * 取消关注单个游戏
 */
class UnfollowSingleRunnable implements Runnable {

	/**
	 * Unfollows one row in the background. The item leaves the list only when the manager reports
	 * success.
	 */
	final InterestItem item;
	
	final InterestedGamePage page;
	
	UnfollowSingleRunnable(InterestedGamePage page, InterestItem item) {
		this.page = page;
		this.item = item;
	}

	@Override
	public void run() {
		final boolean success = InterestedGameManager.getInstance().unfollowGame(page.context2, item.game.gameId, item.game.packageName, true);
		if (success) {
			// 统计取消
			StatReporter.getInstance().countStat("btn_unbookonlinegame`wdgz`" + item.game.gameId + "`");
		}
		// This is posted even on failure, so the loading dialog is dismissed and DELETE is
		// registered again. The row leaves the list on the UI thread, just before the list is told.
		TaskExecutor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					synchronized (InterestedGamePage.dataLock) {
						page.games.remove(item);
					}
				}
				new UnfollowSingleDoneRunnable(UnfollowSingleRunnable.this).run();
			}
		});
	}
}
