package cn.brivovia.gamemanager.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 解码图片后设置为背景
 */
@SuppressWarnings("deprecation")
class BackgroundSetter implements Runnable {

    final ImageLoadCallback owner;

    BackgroundSetter(ImageLoadCallback paramBackgroundModel) {
        owner = paramBackgroundModel;
    }

    /**
     * Decodes imageFile (named by cacheKey) and shows it as the background of imageView.
     * placeholderView is optional and is hidden only when present.
     */
    @Override
    public void run() {
     BitmapDrawable localBitmapDrawable =
				 	owner.parentTask.activity.decodeDrawable(
               owner.parentTask.imageFile.getAbsolutePath(),
               owner.parentTask.cacheKey);
			owner.parentTask.imageView.setBackgroundDrawable(
                    localBitmapDrawable);
			owner.parentTask.imageView.setVisibility(View.VISIBLE);
			if (owner.parentTask.placeholderView != null) {
				owner.parentTask.placeholderView.setVisibility(View.GONE);
			}
    }
}
