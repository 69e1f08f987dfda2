/*
 * Runs on the UI thread once BookmarkLoadTask has filled the page's lists. It builds the adapter,
 * attaches it to the list, and shows the empty notice only when no bookmarks were loaded.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.view.View;

class BookmarkAdapterAttachTask implements Runnable {
	final BookmarkLoadTask loader;
	BookmarkAdapterAttachTask(BookmarkLoadTask loader){
		this.loader = loader;
	}
	
	@Override
	public void run() {
		loader.page.adapter = new BookmarkAdapter(loader.page);
		loader.page.listView.setAdapter(loader.page.adapter);
		
        if(loader.page.favorites.size() == 0){
        	loader.page.emptyNotice.setVisibility(View.VISIBLE);
        }else{
        	loader.page.emptyNotice.setVisibility(View.GONE);
        }
	}
}
