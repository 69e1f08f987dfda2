/*
 * Pager adapter that serves the activity's prebuilt guide views by position, so that list must
 * stay unchanged while the pager uses it.
 */
package cn.brivovia.gamemanager.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 导航页控制器
 */
class GuidePagerAdapter extends PagerAdapter {

	final UserGuideActivity activity;

	GuidePagerAdapter(UserGuideActivity userGuideActivity) {
		activity = userGuideActivity;
	}

	@Override
	public int getCount() {
		return activity.guideItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = activity.guideItems.get(position);
		// Index 0 inserts the view below the existing children; the view itself is returned as the
		// page key.
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view found by position in the list, not the given object.
		container.removeView(activity.guideItems.get(position));
	}
}
