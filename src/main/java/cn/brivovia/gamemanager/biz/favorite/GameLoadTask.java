/*
 * Loads all favorite games from the page's favoriteModel and creates checkedStates with zero flags
 * (the argument only sets capacity). It then posts GameAdapterAttachTask with runOnUiThread for
 * the view work.
 */
package cn.brivovia.gamemanager.biz.favorite;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

import java.util.ArrayList;

class GameLoadTask implements Runnable {

	final FavoriteGamePage page;
	
	GameLoadTask(FavoriteGamePage page) {
		this.page = page;
	}
	@Override
	public void run() {
		page.favorites = page.favoriteModel.getAllFavorites();
        // 初始化选择状态记录
        page.checkedStates = new ArrayList(page.favorites.size());
        // 完成下面操作需在主线程
        TaskExecutor.runOnUiThread(new GameAdapterAttachTask(this));
	}

}
