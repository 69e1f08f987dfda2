/*
 * Runs on the UI thread once GameLoadTask has filled the page's lists. It builds the game adapter,
 * attaches it to the list, and shows the empty notice only when no games were loaded.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.view.View;

class GameAdapterAttachTask implements Runnable{

	final GameLoadTask loader;
	
	GameAdapterAttachTask(GameLoadTask loader){
		this.loader = loader;
	}
	
	@Override
	public void run() {

        loader.page.adapter = new FavoriteGameAdapter(loader.page);
        loader.page.listView.setAdapter(loader.page.adapter);
        if (loader.page.favorites.size() == 0) {
            loader.page.emptyNotice.setVisibility(View.VISIBLE);
        } else {
            loader.page.emptyNotice.setVisibility(View.GONE);
        }
	}

}
