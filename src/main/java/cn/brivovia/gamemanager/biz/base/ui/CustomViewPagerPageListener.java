/*
 * Forwards ViewPager page events to the owning CustomViewPager's pageChangeListener, doing nothing
 * when that field is null. On selection it also updates the pager's isFirstPage flag, but only
 * while trackFirstPage is set; otherwise the flag keeps its last value.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.support.v4.view.ViewPager;

import cn.brivovia.gamemanager.module.logging.Logger;

class CustomViewPagerPageListener implements ViewPager.OnPageChangeListener {
	final CustomViewPager pager;

	CustomViewPagerPageListener(CustomViewPager customViewPager) {
		pager = customViewPager;
	}

	@Override
	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
		if (pager.pageChangeListener != null)
			pager.pageChangeListener.onPageScrolled(paramInt1, paramFloat, paramInt2);
	}

	@Override
	public void onPageSelected(int paramInt) {
		Logger.debug("CustomViewPager.onPageSelected==");
		if (pager.trackFirstPage)
			if (paramInt == 0)
				pager.isFirstPage = true;
			else
				pager.isFirstPage = false;
		if (pager.pageChangeListener != null)
			pager.pageChangeListener.onPageSelected(paramInt);
	}

	@Override
	public void onPageScrollStateChanged(int paramInt) {
		if (pager.pageChangeListener != null)
			pager.pageChangeListener.onPageScrollStateChanged(paramInt);
	}
}
