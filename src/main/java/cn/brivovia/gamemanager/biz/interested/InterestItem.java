/*
 * Pairs one followed game with the icon fetched when the list was built. It has no equals
 * override, so list removals match items by identity.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.graphics.Bitmap;

import cn.brivovia.gamemanager.model.pojo.InterestedGame;

public class InterestItem {

	public InterestedGame game;
	
	public Bitmap icon;
	
	public InterestItem(InterestedGame game, Bitmap icon) {
		this.game = game;
		this.icon = icon;
	}
}
