/*
 * Frees the user guide's images: it clears the frame background, then detaches and recycles the
 * bitmap in each guide view's image view.
 */
package cn.brivovia.gamemanager.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.brivovia.gameb.R;

/**
 * 销毁图片资源
 */
class GuideRecycleTask implements Runnable {

	final UserGuideActivity activity;

	GuideRecycleTask(UserGuideActivity userGuideActivity) {
		this.activity = userGuideActivity;
	}

	@Override
	public void run() {
		if (activity.guideFrame != null) {
			// 解除对背景资源的引用
			activity.guideFrame.setBackgroundDrawable(null);
		}
		if (activity.guideItems != null) {
			for (View guide : activity.guideItems) {
				// Each guide view must contain an ImageView with id image, or the cast or the
				// getDrawable call throws.
				ImageView imageView = (ImageView) guide
						.findViewById(R.id.image);
				// 销毁图片
				Drawable drawable = imageView.getDrawable();
				// The image is detached before recycle, so the view does not keep a recycled
				// bitmap.
				imageView.setImageBitmap(null);
				if (drawable != null && drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						// 强制执行Bitmap回收
						bitmap.recycle();
					}
				}
			}
		}
	}
}
