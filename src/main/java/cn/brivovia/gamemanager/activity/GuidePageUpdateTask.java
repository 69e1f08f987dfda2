/*
 * Applies preloaded guide resources to the user guide screen, then shows the pages and hides the
 * splash; it changes views, which Android allows only on the UI thread.
 */
package cn.brivovia.gamemanager.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * 导航页初始化
 */
class GuidePageUpdateTask implements Runnable {

	final Bitmap bitmap;
	final String[] pages;
	final String pagePrefix;
	final BitmapDrawable background;
	final BitmapDrawable dot;
	final BitmapDrawable dotaf;
	final UserGuideActivity activity;

	GuidePageUpdateTask(UserGuideActivity userGuideActivity, Bitmap btnBtm,
			BitmapDrawable guideBkgrd, BitmapDrawable dotBg, BitmapDrawable dotafBg, String[] guidePages,
			String guidePagePrefix) {
		this.activity = userGuideActivity;
		bitmap = btnBtm;
		background = guideBkgrd;
		dot = dotBg;
		dotaf = dotafBg;
		pages = guidePages;
		pagePrefix = guidePagePrefix;
	}

	@Override
	public void run() {
		activity.goButton.setImageBitmap(bitmap);
		activity.guideFrame.setBackgroundDrawable(background);
		// The indicator is set up only when both dot images exist; the transition pairs the normal
		// and active dot, and the count comes from pages, so three page names give three dots.
		if (dot != null && dotaf != null) {
			TransitionDrawable transitionDot = new TransitionDrawable(
					new Drawable[] { dot, dotaf });
			activity.pageIndicator.setDotDrawable(transitionDot);
			activity.pageIndicator.setItemCount(pages.length);
		}
		// Pages are shown before the splash is hidden, so the guide is already in place when the
		// splash goes.
		UserGuideActivity.accessShowGuidePages(activity, pagePrefix, pages);
		activity.hideSplash();
	}
}
