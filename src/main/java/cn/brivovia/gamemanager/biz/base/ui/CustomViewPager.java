package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping the page content can switch off, and which reports whether the side
 * menu may open (only while it shows its first page, when that is enabled).
 */
public class CustomViewPager extends ViewPager {

	/** The listener set by setOnPageChangeListener; CustomViewPagerPageListener forwards to it. */
	OnPageChangeListener pageChangeListener;
	/** When set, isFirstPage follows the selected page. */
	boolean trackFirstPage;
	boolean isFirstPage = true;

	/** Swiping as allowed by the web content. */
	private boolean touchScrollEnabled = true;
	/** Swiping blocked by the owning page, whatever the content says. */
	private boolean forceDisableTouchScroll;
	/** When set, a touch in the pager keeps ancestors from taking the gesture. */
	private boolean needObtain;

	public CustomViewPager(Context context) {
		super(context);
		super.setOnPageChangeListener(new CustomViewPagerPageListener(this));
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new CustomViewPagerPageListener(this));
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setEnableTouchScrollForViewPager(boolean enabled) {
		this.touchScrollEnabled = enabled;
	}

	public void setForceDisableTouchScroll(boolean disable) {
		this.forceDisableTouchScroll = disable;
	}

	public void setNeedObtain(boolean needObtain) {
		this.needObtain = needObtain;
	}

	/** Enables tracking of the first page, which getIsSlidingMenuEnable reports. */
	public void setCanSlidingMen(boolean can) {
		this.trackFirstPage = can;
	}

	/** true when the side menu may open: tracking is on and the first page shows. */
	public boolean getIsSlidingMenuEnable() {
		return trackFirstPage && isFirstPage;
	}

	private boolean canTouchScroll() {
		return touchScrollEnabled && !forceDisableTouchScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (needObtain && ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!canTouchScroll()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canTouchScroll()) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
