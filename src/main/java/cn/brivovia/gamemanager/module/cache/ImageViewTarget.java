/*
 * Sets a loaded drawable as the ImageView's content; failures do nothing, so the placeholder from
 * ImageLoader.setImage stays.
 */
package cn.brivovia.gamemanager.module.cache;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ImageViewTarget implements ImageLoadCallback {
    final ImageView view;

    ImageViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void onLoaded(String url, Drawable drawable) {
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    @Override
    public void onFailed(String url, Drawable drawable) {
    }
}
