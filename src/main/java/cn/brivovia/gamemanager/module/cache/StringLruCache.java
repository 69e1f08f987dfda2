/*
 * An LRU for ExpiringCache measured in bytes of string data.
 */
package cn.brivovia.gamemanager.module.cache;

import android.support.v4.util.LruCache;

class StringLruCache extends LruCache<String, CacheEntry> {
    final ExpiringCache owner;

    StringLruCache(ExpiringCache owner, int maxMemorySize) {
        super(maxMemorySize);
        this.owner = owner;
    }
    
    @Override
    protected int sizeOf(String key, CacheEntry value) {
        // Two bytes per char: a 1000-char value costs 2000.
        return value.value.length() * 2;
    }
}
