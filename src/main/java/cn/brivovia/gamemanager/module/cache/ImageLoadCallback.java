/*
 * Receives the URL and drawable when an asynchronous image load finishes or fails.
 */
package cn.brivovia.gamemanager.module.cache;

import android.graphics.drawable.Drawable;

public interface ImageLoadCallback {
    void onLoaded(String url, Drawable drawable);
    void onFailed(String url, Drawable drawable);
}
