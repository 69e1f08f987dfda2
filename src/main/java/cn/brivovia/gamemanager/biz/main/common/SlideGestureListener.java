/*
 * Forwards the banner's GestureDetector callbacks to the page the switcher shows at that moment,
 * and that page interprets the drags, flings, downs and taps. Each callback returns true, marking
 * the event as consumed.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SlideBannerView banner;

	SlideGestureListener(SlideBannerView banner) {
		this.banner = banner;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Looked up on every event because showNext swaps which page is current.
		BannerPageView currentView = (BannerPageView) banner.viewSwitcher
				.getCurrentView();
		currentView.handleFling(e1, e2, velocityX, velocityY);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		BannerPageView currentView = (BannerPageView) banner.viewSwitcher
				.getCurrentView();
		currentView.handleScroll(e1, e2, distanceX, distanceY);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		BannerPageView currentView = (BannerPageView) banner.viewSwitcher
				.getCurrentView();
		currentView.handleDown(e);
		return true;
	}

	/**
	 * A single tap goes on to the banner's image click listener.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		BannerPageView currentView = (BannerPageView) banner.viewSwitcher
				.getCurrentView();
		currentView.handleSingleTap(e);
		return true;
	}
}
