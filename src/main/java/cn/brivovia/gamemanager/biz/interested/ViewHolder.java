/*
 * Caches one row's child views in that row's tag, so a recycled row is bound again without looking
 * them up.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;

class ViewHolder {
	
	CheckBox checkBox;
	
	Button deleteButton;
	
	RecyclingImageView icon;
	
	TextView title;
	
	TextView summary;
}
