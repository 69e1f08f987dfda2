/*
 * Listens to the SlidingPanel collapse animation. At start it shrinks the handle, content and
 * panel to collapsedHeight. At end it clears the translate animation and commits the slide by
 * moving the panel's right margin.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

class HideAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;
	final LinearLayout.LayoutParams params;
	final int distance;

	HideAnimationListener(SlidingPanel panel, LinearLayout.LayoutParams params, int distance) {
		this.panel = panel;
		this.params = params;
		this.distance = distance;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.clearAnimation();
		// Here distance is negative. For example, margin 0, distance -120 and hiddenWidth 120 give
		// max(-120, -120) = -120; a second hide gives max(-240, -120) = -120, so repeated hides
		// stay at the limit.
		params.rightMargin = Math.max(params.rightMargin + distance, -panel.hiddenWidth);
		panel.setLayoutParams(params);
	}

	@Override
	public void onAnimationRepeat(Animation paramAnimation) {}

	@Override
	public void onAnimationStart(Animation paramAnimation) {
		panel.handleParams.height = panel.collapsedHeight;
		panel.handleView.setLayoutParams(panel.handleParams);
		panel.contentParams.height = panel.collapsedHeight;
		panel.contentView.setLayoutParams(panel.contentParams);
		params.height = panel.collapsedHeight;
		panel.setLayoutParams(params);
	}
}
