/*
 * Loads all bookmarks into the page from the DAO that ServiceLocator returns, then posts
 * BookmarkAdapterAttachTask with runOnUiThread, since Android views must be changed on the main
 * thread. The ArrayList argument only sets capacity, so checkedStates starts with zero flags.
 */
package cn.brivovia.gamemanager.biz.favorite;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.db.BookmarkDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;

import java.util.ArrayList;

class BookmarkLoadTask implements Runnable {
	final FavoriteBookmarkPage page;
	
	BookmarkLoadTask(FavoriteBookmarkPage page){
		this.page = page;
	}
	
	@Override
	public void run() {
		//获取收藏列表
		BookmarkDao bookmarkDao = (BookmarkDao) ServiceLocator.get(BookmarkDao.class);
		page.favorites = bookmarkDao.getAllBookmarks();
		//初始化选择状态记录
		page.checkedStates = new ArrayList(page.favorites.size());
		// 完成下面操作需在主线程
		TaskExecutor.runOnUiThread(new BookmarkAdapterAttachTask(this));
	}
}
