/*
 * A thread-safe untyped key-value map whose typed getters fall back to a default when a key is
 * absent.
 */
package cn.brivovia.gamemanager.module.cache;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KvMap {

    /**
     * ConcurrentHashMap rejects null keys and values, so put with either throws
     * NullPointerException.
     */
    private Map map = new ConcurrentHashMap();

    public Object get(String key) {
        Object value = map.get(key);

        if (value == null) {
            // Every miss logs a warning, including the typed getters' lookups.
            Log.w("KVCache", "This map contains no mapping for the key " + key);
        }
        return value;
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        int value = defaultValue;
        // The cast throws ClassCastException if the key holds another type, e.g. a String stored
        // where an int is read.
        Integer temp = (Integer) get(key);
        if (temp != null) {
            value = temp;
        }
        return value;
    }
    public void putInt(String key, Integer value) {
        put(key, value);
    }
    public String getString(String key, String defaultValue) {
        String value = (String) get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }
    public void putString(String key, String value) {
        put(key, value);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Boolean value = defaultValue;
        Boolean temp = (Boolean) get(key);
        if (temp != null) {
            return temp;
        }
        return value;
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value);
    }
}
