/*
 * A right-aligned vertical panel that slides between hidden (right margin -slideDistance) and
 * shown (margin 0), while its height switches between collapsedHeight and expandedHeight. A click
 * on the content view or slider control toggles the state, and SlideMoveTask hands the signed
 * distance to showPanel or hidePanel on the UI thread. Each of those either runs a translate
 * animation, whose listener commits the margin when it ends, or applies the change at once. Every
 * show or hide reports statKey to the MenuCallback, and the checkbox mirrors the intended state.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.assistant.MenuCallback;

public class SlidingPanel extends LinearLayout implements View.OnClickListener{
	
	/**
	 * The farthest the panel may be pushed offscreen. It is set from slideDistance in the
	 * constructor and used as the clamp when hiding.
	 */
	int hiddenWidth = 0;
	private int animDuration = 200;
	/**
	 * A one-shot switch: false skips the next show or hide animation, and the immediate branch
	 * then resets it to true.
	 */
	boolean needAnimation = true;
	int expandedHeight;
	int collapsedHeight;
	View contentView;
	View handleView;
	ViewGroup.LayoutParams contentParams;
	ViewGroup.LayoutParams handleParams;
	private LinearLayout innerLayout;
	private int slideDistance;
	private CheckBox checkBox;
    protected MenuCallback callback;
    private String statKey;
	private TranslateAnimation slideInAnim;
	private TranslateAnimation slideOutAnim;
	
	public SlidingPanel(Context context, View contentView, View sliderControl, View handleView, CheckBox checkBox, int contentWidth, int expandedHeight, int slideDistance, int collapsedHeight, String key) {
		super(context);
        this.statKey = key;
		this.slideInAnim = createSlideAnimation(0, -slideDistance, 0, 0, animDuration);
		this.slideOutAnim = createSlideAnimation(0, slideDistance, 0, 0, animDuration);
		this.slideDistance = slideDistance;
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(contentWidth, expandedHeight);
		this.expandedHeight = expandedHeight;
		this.collapsedHeight = collapsedHeight;
		// The panel starts hidden, offscreen by slideDistance. Gravity 5 (RIGHT) anchors it to the
		// right edge, and orientation 1 is VERTICAL.
		localLayoutParams.rightMargin = -this.slideDistance;
		hiddenWidth = Math.abs(localLayoutParams.rightMargin);
		localLayoutParams.gravity = 5;
		setLayoutParams(localLayoutParams);
		setOrientation(1);
		this.contentView = contentView;
		// These are the child views' existing layout params, so both views must already carry
		// params when passed in. Heights are later written into these same objects.
		contentParams = contentView.getLayoutParams();
		contentView.setOnClickListener(this);
		sliderControl.setOnClickListener(this);
		this.handleView = handleView;
		handleParams = handleView.getLayoutParams();
		this.checkBox = checkBox;
		innerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramsInnerLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		paramsInnerLayout.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.assistant_item_margin_bottom);
		innerLayout.setLayoutParams(paramsInnerLayout);
		addView(innerLayout);
	}

	public void setCallback(MenuCallback paramMenuCallback) {
		this.callback = paramMenuCallback;
	}

	public void addInnerView(View view) {
		innerLayout.addView(view);
	}

	@Override
	public void onClick(View v) {
		LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
		// A negative margin means hidden, so the click shows the panel; a margin of 0 or more
		// hides it. The checkbox is updated right away, before the asynchronous move runs.
		if (localLayoutParams.rightMargin < 0) {
			//Asyn move
			new SlideMoveTask(this).execute(slideDistance);
			checkBox.setChecked(true);
		} else if (localLayoutParams.rightMargin >= 0) {
			//Asyn move
			new SlideMoveTask(this).execute(-slideDistance);
			checkBox.setChecked(false);
		}
	}

	public void showPanel(LinearLayout.LayoutParams params, int distance,boolean needAnim) {
		needAnimation = needAnim;
		if (needAnimation) {
			// A new listener replaces the previous one on the shared animation object. The margin
			// changes only when the animation ends, so the layout params keep the old position
			// while it runs.
			slideOutAnim.setAnimationListener(new ShowAnimationListener(this, params, distance));
			startAnimation(slideOutAnim);
		} else {
			handleParams.height = expandedHeight;
			handleView.setLayoutParams(handleParams);
			contentParams.height = expandedHeight;
			contentView.setLayoutParams(contentParams);
			params.height = expandedHeight;
			// Same cap as the animated path: margin -120 plus 120 gives 0, and showing again stays
			// at 0.
			params.rightMargin = Math.min(params.rightMargin + distance, 0);
			setLayoutParams(params);
			needAnimation = true;
		}
		// callback must be set through setCallback before any click, because it is dereferenced
		// here without a null check.
		callback.addOpenMenuItem(statKey);
	}

	
	public void hidePanel(LinearLayout.LayoutParams params, int distance, boolean needAnim) {
		needAnimation = needAnim;
		if (needAnimation) {
			slideInAnim.setAnimationListener(new HideAnimationListener(this, params, distance));
			startAnimation(slideInAnim);
		} else {
			handleParams.height = collapsedHeight;
			handleView.setLayoutParams(handleParams);
			contentParams.height = collapsedHeight;
			contentView.setLayoutParams(contentParams);
			params.height = collapsedHeight;
			params.rightMargin = Math.max(params.rightMargin + distance, -hiddenWidth);
			setLayoutParams(params);
			needAnimation = true;
		}
		callback.removeOpenMenuItem(statKey);
	}
	
	/**
	 * slideInAnim (0 to -slideDistance) is used by hidePanel, and slideOutAnim (0 to
	 * +slideDistance) by showPanel. The overshoot interpolator lets each slide pass its end point
	 * before settling back.
	 */
	private TranslateAnimation createSlideAnimation(float startX, float toX, float startY, float toY, int duration) {
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(startX, toX, startY, toY);
		localTranslateAnimation.setInterpolator(new OvershootInterpolator());
		localTranslateAnimation.setDuration(duration);
		return localTranslateAnimation;
	}

	/**
	 * Pass false before a move so the next show or hide is applied without animation.
	 */
	public void setNeedAnimation(boolean needAnim){
		needAnimation = needAnim;
	}
}
