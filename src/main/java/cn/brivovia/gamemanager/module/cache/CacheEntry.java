package cn.brivovia.gamemanager.module.cache;

/**
 * A cached string value with its expiry time (seconds since the epoch) and where it was found
 * (source 0 = memory, 1 = database).
 */
public class CacheEntry {

    public String value;
    public long expireTime;
    public int source;

    public CacheEntry(String value, long expireTime, int source) {
        this.value = value;
        this.expireTime = expireTime;
        this.source = source;
    }
}
