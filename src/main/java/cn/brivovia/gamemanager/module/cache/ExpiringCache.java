/*
 * A two-level string cache: entries live in a memory LRU and, on request, in a database table
 * through CacheDao, each with an absolute expiry in epoch seconds. Reads check memory first and
 * drop expired memory hits. They then fall back to the database and promote unexpired rows into
 * memory. getValue adds a final expiry check for database rows and deletes stale ones from both
 * levels. keyPrefix is applied only by buildKey, so callers must build keys themselves.
 */
package cn.brivovia.gamemanager.module.cache;

import android.support.v4.util.LruCache;

import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.CacheDao;
import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 双层缓存：内存 + 数据库
 */
public class ExpiringCache {

    private LruCache<String, CacheEntry> memoryCache;
    CacheDao database;
    public String keyPrefix;

    public ExpiringCache(int maxMemorySize) {
        keyPrefix = "cache_";
        database = null;

        // Sizes below 102400 are raised to it; for example, 50000 becomes 102400.
        if (maxMemorySize < 100 * 1024) {
            Logger.warn("Specified cache size is too small: " + maxMemorySize + ", use default: " + (100 * 1024));
            maxMemorySize = 100 * 1024;
        }
        memoryCache = new StringLruCache(this, maxMemorySize);

        database = (CacheDao) ServiceLocator.getDao(CacheDao.class);
    }

    public void setKeyPrefix(String prefix) {
        keyPrefix = prefix;
    }

    public void put(String key, String value, int expireSeconds) {
        put(key, value, expireSeconds, false);
    }

    public void put(String key, String value, int expireSeconds, boolean dbCache) {
        // Expiry is stored as absolute seconds, so expireSeconds 60 at second T stores T+60, and 0
        // stores the current second.
        long expiryTime = (System.currentTimeMillis() / 1000L) + expireSeconds;
        memoryCache.put(key, new CacheEntry(value, expiryTime, 0));
        if (dbCache) {
            Logger.debug("Save to database: " + key);
            database.putCache(key, value, expiryTime);
        } else {
            Logger.debug("Do not save to database: " + key);
        }
    }

    public CacheEntry getEntry(String key) {
        CacheEntry entry = memoryCache.get(key);
        if (entry != null) {
            // Only strictly earlier expiry times are dropped, so an entry that expires in the
            // current second is still a hit.
            if (entry.expireTime < System.currentTimeMillis() / 1000L) {
                memoryCache.remove(key);
                Logger.debug("The Key(" + key + ") of value is expire.");
                return null;
            }

            Logger.debug("Hit Memory Key: " + key);
            // Source 0 marks a memory hit and 1 a database hit; getValue rechecks expiry only for
            // source 1.
            entry.source = 0;
            return entry;
        }

        entry = database.getCache(key);
        if (entry != null) {
            // Expired database rows are not promoted into memory, but they are still returned with
            // source 1 so that getValue can delete them.
            if (entry.expireTime > System.currentTimeMillis() / 1000L) {
                memoryCache.put(key, entry);
            }

            Logger.debug("Hit Database Key: " + key);
            entry.source = 1;
            return entry;
        }

        Logger.debug("No Hit Cache Key: " + key);
        return null;
    }

    public String getValue(String key) {
        CacheEntry entry = getEntry(key);

        String value = null;
        if (entry != null) {
            if (entry.source == 0) { // return value immediately if cache from memory
                value = entry.value;
            } else if (entry.expireTime < System.currentTimeMillis() / 1000L) {
                remove(key);
            } else { // cache from database and not expired
                value = entry.value;
            }
        }

        return value;
    }

    public boolean remove(String key) {
        if (key != null) {
            memoryCache.remove(key);
            database.removeCache(key);
            return true;
        }

        return false;
    }

    public boolean trimDatabase() {
        int affects = database.removeExpiredCache(86400); // 1 day
        return affects > 0;
    }

    public String buildKey(String key) {
        return keyPrefix + key;
    }

}
