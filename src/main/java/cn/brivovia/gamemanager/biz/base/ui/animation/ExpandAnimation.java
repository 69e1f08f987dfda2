package cn.brivovia.gamemanager.biz.base.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open or shut by animating its bottom margin. A view whose bottom margin is 0 is
 * shut (margin down to minus its height, then GONE); any other is opened to margin 0. The view is
 * made VISIBLE when the animation is built.
 */
public class ExpandAnimation extends Animation {

	private final View view;
	private final ViewGroup.MarginLayoutParams layoutParams;
	private final int marginStart;
	private final int marginEnd;
	private boolean ended;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		this.view = view;
		this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		this.marginStart = layoutParams.bottomMargin;
		this.marginEnd = marginStart == 0 ? -view.getHeight() : 0;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
			view.requestLayout();
		} else if (!ended) {
			layoutParams.bottomMargin = marginEnd;
			view.requestLayout();
			if (marginEnd != 0) {
				view.setVisibility(View.GONE);
			}
			ended = true;
		}
	}
}
