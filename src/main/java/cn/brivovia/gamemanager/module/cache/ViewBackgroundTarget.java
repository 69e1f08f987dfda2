/*
 * Sets a loaded drawable as the View's background; failures do nothing, so the placeholder from
 * ImageLoader.setBackgroundImage stays.
 */
package cn.brivovia.gamemanager.module.cache;

import android.graphics.drawable.Drawable;
import android.view.View;

final class ViewBackgroundTarget implements ImageLoadCallback {
    final View view;

    ViewBackgroundTarget(View view) {
        this.view = view;
    }

    @Override
    public void onLoaded(String url, Drawable drawable) {
        if (drawable != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onFailed(String url, Drawable drawable) {

    }
}
