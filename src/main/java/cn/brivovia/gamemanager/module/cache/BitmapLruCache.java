/*
 * Sizes entries by bitmap bytes and, depending on the owner's released flag, either recycles a
 * removed bitmap or only marks it as not displaying.
 */
package cn.brivovia.gamemanager.module.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;

class BitmapLruCache extends LruCache<String, RecyclableBitmapDrawable> {
    final BitmapCache owner;

    BitmapLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, RecyclableBitmapDrawable value) {
        // Cost is row stride times height; for example, 100 rows of 400 bytes count 40000 toward
        // maxSize. BitmapCache.put only admits drawables with a bitmap.
        return value.getBitmap().getRowBytes() * value.getBitmap().getHeight();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, RecyclableBitmapDrawable oldValue, RecyclableBitmapDrawable newValue) {
        if (owner.released) {
            Bitmap bitmap = oldValue.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            oldValue.setDisplaying(false);
        }
    }
}
