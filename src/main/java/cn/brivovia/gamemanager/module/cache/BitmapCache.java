/*
 * Keeps decoded drawables in a byte-bounded LRU and uses each drawable's displaying flag to tell
 * live entries from removed ones. Before release(), a removed entry is only flagged as not
 * displaying; after it, removed bitmaps are recycled.
 */
package cn.brivovia.gamemanager.module.cache;

import android.support.v4.util.LruCache;

import java.util.Set;

import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;
import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * Bitmap的缓存
 */
public class BitmapCache {

    private LruCache<String, RecyclableBitmapDrawable> lruCache;

    /**
     * BitmapLruCache reads this on every removal, so it must be set before evictAll for the
     * evicted bitmaps to be recycled rather than just flagged.
     */
    boolean released;
    /**
     * 初始化
     *
     * @param cacheSize 缓存大小，单位为bytes
     */
    public BitmapCache(int cacheSize) {
        Logger.debug(cacheSize + " bytes of memory will be used for bitmap caching.");

        lruCache = new BitmapLruCache(this, cacheSize);
    }

    /**
     * 放入缓存并标记为显示中，已回收的Bitmap不放入。
     *
     * @param key  Bitmap的key
     * @param drawable Bitmap的值
     */
    public void put(String key, RecyclableBitmapDrawable drawable) {
        // Null drawables and recycled bitmaps are skipped without error, because sizing and
        // drawing both need a live bitmap.
        if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
            drawable.setDisplaying(true);
            lruCache.put(key, drawable);
        }
    }

    public RecyclableBitmapDrawable get(String key) {
        RecyclableBitmapDrawable drawable = lruCache.get(key);
        // An entry whose displaying flag has been cleared is reported as a miss.
        return (drawable != null && drawable.isDisplaying()) ? drawable : null;
    }

    public Set<String> keys() {
        return lruCache.snapshot().keySet();
    }

    public void remove(String key) {
        lruCache.remove(key);
    }

    public void release() {
        released = true;
        lruCache.evictAll();
    }
}
