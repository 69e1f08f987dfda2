/*
 * Captures a list position when built and passes it, with the clicked view, to the subclass on
 * every click.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.view.View;

public abstract class PositionClickListener implements View.OnClickListener {

	private int position;
	
	public PositionClickListener(int position) {
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		onPositionClick(v, position);
	}

	public abstract void onPositionClick(View v, int position);
}
