/*
 * Holds one row's child views, so PacketListAdapter looks them up once at inflation and reuses
 * them when the row is recycled.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;

public class PacketViewHolder {
	final PacketManagerPage host;
	public RecyclingImageView icon;
	public TextView nameView,gameNameView,sizeView,stateView;
	public Button deleteButton;
	public PacketViewHolder(PacketManagerPage host){
		this.host = host;
	}
}
