package cn.brivovia.gamemanager.biz.base.ui.anim;

import android.view.View;

import cn.brivovia.gamemanager.biz.base.ui.animation.ExpandAnimation;

/**
 * Opens a shut view or shuts an open one; the same slide as ExpandAnimation.
 */
public class AnimationSwitch extends ExpandAnimation {

	public AnimationSwitch(View view, int duration) {
		super(view, duration);
	}
}
