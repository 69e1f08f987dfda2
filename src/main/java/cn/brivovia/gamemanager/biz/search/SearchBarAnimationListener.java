package cn.brivovia.gamemanager.biz.search;

import android.view.animation.Animation;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

/**
 * Once the search bar has slid in, focuses the input box and opens the soft keyboard.
 */
class SearchBarAnimationListener implements Animation.AnimationListener {

	final SearchBarAnimator animator;

	SearchBarAnimationListener(SearchBarAnimator animator) {
		this.animator = animator;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animator.page.searchEditText.requestFocus();
		JsonUtils.showSoftInput(animator.page.context2);
	}
}
