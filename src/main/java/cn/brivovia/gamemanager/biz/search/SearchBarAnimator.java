/*
 * Runnable posted by SearchInputPage.onShow that reveals the hidden search bar and slides it into
 * place over 150 ms with deceleration. It then empties the search field and sets the clear
 * button's visibility from the field's length.
 */
package cn.brivovia.gamemanager.biz.search;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

class SearchBarAnimator implements Runnable {

	final SearchInputPage page;

	final View view;

	SearchBarAnimator(SearchInputPage page, View view) {
		this.page = page;
		this.view = view;
	}

	@Override
	public void run() {
		view.setVisibility(View.VISIBLE);
		WindowManager wm = (WindowManager) page.context2
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Starts at screenWidth / 3 on the x axis, e.g. 240 px on a 720-px-wide screen, and ends
		// at offset 0.
		TranslateAnimation anim = new TranslateAnimation(screenWidth / 3, 0, 0,
				0);
		anim.setInterpolator(page.context2, android.R.anim.decelerate_interpolator);
		anim.setDuration(150);
		view.setAnimation(anim);
		anim.startNow();
		// 清空输入框
		page.searchEditText.setText("");
		anim.setAnimationListener(new SearchBarAnimationListener(this));

		// 根据输入框内容显示清除按钮
		int length = page.searchEditText.getText().length();
		if (length > 0) {
			page.clearButton.setVisibility(View.VISIBLE);
			page.searchEditText.setSelection(length);
		} else{
			page.clearButton.setVisibility(View.GONE);
		}
	}
}
