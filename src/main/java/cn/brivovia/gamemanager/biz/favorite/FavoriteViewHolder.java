/*
 * Caches the views of one favorite game row so that getView can rebind a recycled row without
 * looking them up again.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;

class FavoriteViewHolder {

	CheckBox checkBox;
	RecyclingImageView iconView;
	TextView titleView;
	TextView categoryView;
	TextView sizeView;
	final FavoriteGamePage host;

	FavoriteViewHolder(FavoriteGamePage gamePage) {
		host = gamePage;
	}
}
