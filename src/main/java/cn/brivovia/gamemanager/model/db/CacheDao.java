/*
 * Keeps a key/value cache in the cache table, with expire_time as seconds since the epoch.
 * putCache relies on INSERT OR REPLACE, so writing an existing key replaces its row. getCache
 * returns the stored value and expiry without comparing it to the current time. removeExpiredCache
 * deletes rows that expired more than a given buffer ago. Keys and values pass through
 * StringUtils.escapeSql before they are embedded in quoted SQL literals.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.util.StringUtils;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.module.cache.CacheEntry;
import cn.brivovia.gamemanager.module.logging.Logger;

/** 缓存信息的DAO */
public class CacheDao extends BaseDao {

	private CacheDao() {
		// The helper comes from DatabaseHelperFactory, built with the application instance.
		super(DatabaseHelperFactory.create(BrivoViaClientApplication.instance()));
	}

	/**
	 * 缓存值到数据库，key相同的记录，会自动被替换掉。
	 * 
	 * @param key 缓存的key值
	 * @param value 缓存的值
	 * @param expireTime 缓存的过期时间(秒)，指自1970年1月1日 00:00:00到某时刻所经过的秒数
	 * @return 是否缓存成功
	 */
	public boolean putCache(String key, String value, long expireTime) {
		boolean result = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			key = StringUtils.escapeSql(key);
			value = StringUtils.escapeSql(value);
			StringBuilder sb = StringUtils.obtainStringBuilder();
			sb.append("INSERT OR REPLACE INTO cache (key, value, expire_time) VALUES ");
			// For example, key "k", value "v" and expireTime 100 give INSERT OR REPLACE INTO cache
			// (key, value, expire_time) VALUES ('k', 'v', 100).
			sb.append("('").append(key).append("', '").append(value).append("', ").append(expireTime).append(')');
			db.execSQL(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// False only when an exception was thrown, not when a row was replaced.
			result = false;
		}
		return result;
	}
	
	/**
	 * 删除数据库缓存的值。
	 * 
	 * @param key 缓存的key值
	 * @return 被删除的行数， -1表示失败
	 */
	public int removeCache(String key) {
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("key='").append(StringUtils.escapeSql(key)).append("'");
			// Returns 0 when the key is absent.
			result = db.delete("cache", sb.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public CacheEntry getCache(String key) {
		CacheEntry cacheEntry = null;
		Cursor c = null;
		try {
			// A writable database is opened even though this only reads.
			SQLiteDatabase db = getWritableDatabase();
			String sql = "SELECT value, expire_time FROM cache WHERE key='" + StringUtils.escapeSql(key) + "'";
			Logger.debug(sql);
			c = db.rawQuery(sql, null);
			if (c.moveToFirst() && !c.isAfterLast()) {
				String value = c.getString(0);
				Logger.debug("Value: " + value);
				long expireTime = c.getLong(1);
				cacheEntry = new CacheEntry(value, expireTime, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Null when the key is missing or the query failed.
		return cacheEntry;
	}

	/**
	 * 删除过期的缓存。
	 * 
	 * @return 被删除的行数， -1表示失败
	 */
	public int removeExpiredCache(int bufferTime) {
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			// Milliseconds are divided by 1000 to match the seconds in expire_time. For example,
			// at 1000 s with bufferTime 60 this deletes rows where expire_time < 940, so entries
			// are kept for up to 60 s past their expiry.
			sb.append("expire_time<").append(System.currentTimeMillis() / 1000 - bufferTime);
			result = db.delete("cache", sb.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
