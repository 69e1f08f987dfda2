/*
 * An LRU cache of strings where each entry weighs two units per character of its value, so maxSize
 * is counted in those units. For example, the value "abc" weighs 6 and key length is not counted.
 */
package cn.brivovia.gamemanager.app;

import android.support.v4.util.LruCache;

// 内存缓存, = =
final class StringSizeCache extends LruCache<String, String> {

    StringSizeCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, String value) {
        return weigh(key, value);
    }

    protected int weigh(String key, String value) {
        return value.length() * 2;
    }

}
