/*
 * Removes every row whose game id is in the given list. Matching runs on a background thread;
 * removal runs on the UI thread under dataLock, followed by the done runnable.
 */
package cn.brivovia.gamemanager.biz.interested;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class RemoveByIdRunnable implements Runnable {

	final InterestedGamePage page;
	final List gameIds;

	RemoveByIdRunnable(InterestedGamePage page, List gameIds) {
		this.page = page;
		this.gameIds = gameIds;
	}

	@Override
	public void run() {
		final List removedItems = new ArrayList();
		for (int i = 0; i < gameIds.size(); i++) {
			// Each element must be an Integer. Example: ids [7] with rows of gameId 3 and 7
			// collect only the row for 7.
			int gameId = (Integer) gameIds.get(i);
			int count = page.adapter.getCount();
			for (int j = 0; j < count; j++) {
				InterestItem item = page.adapter.getItemAt(j);
				if (gameId == item.game.gameId) {
					removedItems.add(item);
				}
			}
		}

		TaskExecutor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (InterestedGamePage.dataLock) {
					page.games.removeAll(removedItems);
				}
				new RemoveByIdDoneRunnable(RemoveByIdRunnable.this).run();
			}
		});
	}

}
