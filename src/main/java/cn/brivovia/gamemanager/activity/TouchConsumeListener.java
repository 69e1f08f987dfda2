/*
 * Touch listener that returns true for every event, so the view consumes all touches and its
 * parents do not receive them.
 */
package cn.brivovia.gamemanager.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 消耗所有触摸事件
 */
class TouchConsumeListener implements View.OnTouchListener {

	final UserGuideActivity activity;

	TouchConsumeListener(UserGuideActivity userGuideActivity) {
		activity = userGuideActivity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent e) {
		return true;
	}
}
