/*
 * Runs on a background thread and appends each followed game from the manager to the page's games
 * list, with the icon fetched by gameId plus package name. It then posts ShowListRunnable so the
 * list is bound on the UI thread.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.graphics.Bitmap;

import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;

import java.util.List;

/**
 * 加载关注的游戏数据
 */
class LoadDataRunnable implements Runnable {

	final InterestedGamePage page;

	LoadDataRunnable(InterestedGamePage page) {
		this.page = page;
	}
	
	@Override
	public void run() {
		List games = InterestedGameManager.getInstance().getInterestedGames();
		if (games.size() > 0) {
			for (InterestedGame interestedGame : (List<InterestedGame>) games) {
				// 获取游戏图标
				String fileNameKey = interestedGame.gameId + interestedGame.packageName;
				Bitmap icon = BusinessUtil.getGameIconBitmap(page.context2, interestedGame.iconUrl, fileNameKey);
				synchronized (InterestedGamePage.dataLock) {
					page.games.add(new InterestItem(interestedGame, icon));
				}
			}
		}

		// Posted even when no games were found, so the loading dialog is still dismissed and the
		// empty notice shown.
		TaskExecutor.runOnUiThread(new ShowListRunnable(this));//加载完成，结束加载进度条并显示列表
	}

}
