/*
 * Gates both touch entry points of the pager on one flag, so a disabled pager neither claims
 * gestures from its children nor scrolls from touches it receives directly.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still works.
 */
public class ControlableViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public ControlableViewPager(Context context) {
		super(context);
	}

	public ControlableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnablePagingForViewPager(boolean enabled) {
		// The flag is read on every touch event, so a change applies from the next event on.
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled, the && skips the superclass, so no drag state is tracked and children
		// keep the gesture.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
