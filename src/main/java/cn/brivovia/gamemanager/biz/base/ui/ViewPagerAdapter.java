/*
 * Pager adapter whose pages are views built on demand by a PageViewFactory, with the page count
 * set by the caller.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.brivovia.gamemanager.module.logging.Logger;

public class ViewPagerAdapter extends PagerAdapter {

	private PageViewFactory pageFactory;
	private int pageCount;

	public ViewPagerAdapter(int pageCount, PageViewFactory factory) {
		this.pageCount = pageCount;
		pageFactory = factory;
	}

	/**
	 * Changing the count alone does not refresh the pager; PagerAdapter requires a following
	 * notifyDataSetChanged.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is the key returned to the pager, which is why isViewFromObject compares
		// by identity.
		View view = pageFactory.createView(position);
		View parent = view;
		ViewGroup container1 = container;
		container1.addView(parent);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		boolean flag;
		if (view == object)
			flag = true;
		else
			flag = false;
		return flag;
	}

	/**
	 * Errors while removing a page, such as a key that is not a View, are logged and not rethrown.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewGroup container1;
		View view;
		try {
			container1 = container;
			view = (android.view.View)object;
			container1.removeView(view);
		}catch (Exception exception) {
			Logger.exception(exception);
		}
	}
	
	/**
	 * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages through
	 * the factory.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
