package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells a RecyclableBitmapDrawable when it starts and stops showing it, so the
 * bitmap can be recycled once nothing shows or holds it.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the drawable's display count when the view goes away.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		if (previous == drawable) {
			return;
		}
		if (drawable instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) drawable).setDisplaying(true);
		}
		if (previous instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) previous).setDisplaying(false);
		}
	}
}
