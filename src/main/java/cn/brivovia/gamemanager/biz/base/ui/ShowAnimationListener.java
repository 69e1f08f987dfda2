/*
 * Listens to the SlidingPanel expand animation. At start it grows the handle, content and panel to
 * expandedHeight. At end it clears the animation and adds the positive distance to the right
 * margin, capped at 0; for example, margin -120 and distance 120 end at 0.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

class ShowAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;
	final LinearLayout.LayoutParams params;
	final int distance;

	ShowAnimationListener(SlidingPanel panel, LinearLayout.LayoutParams params, int distance) {
		this.panel = panel;
		this.params = params;
		this.distance = distance;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.clearAnimation();
		params.rightMargin = Math.min(params.rightMargin + distance, 0);
		panel.setLayoutParams(params);
	}

	@Override
	public void onAnimationRepeat(Animation paramAnimation) {
	}

	@Override
	public void onAnimationStart(Animation paramAnimation) {
		panel.handleParams.height = panel.expandedHeight;
		panel.handleView.setLayoutParams(panel.handleParams);
		panel.contentParams.height = panel.expandedHeight;
		panel.contentView.setLayoutParams(panel.contentParams);
		params.height = panel.expandedHeight;
		panel.setLayoutParams(params);
	}
}
