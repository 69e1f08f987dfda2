/*
 * Holds one row's checkbox and title view so a reused row does not look them up again.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.widget.CheckBox;
import android.widget.TextView;

class BookmarkViewHolder {
	final FavoriteBookmarkPage page;
	
	BookmarkViewHolder(FavoriteBookmarkPage page){
		this.page = page;
	}
	
	CheckBox checkBox;
	TextView title;// 板块标题
}
