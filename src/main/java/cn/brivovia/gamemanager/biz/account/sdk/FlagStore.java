/*
 * Process-wide boolean flags keyed by string; both methods lock the class. getFlag returns false
 * for a null, empty or never-set key.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

import java.util.concurrent.ConcurrentHashMap;

import cn.brivovia.gamemanager.biz.account.util.StringUtils;

/** 
 * @description 并发安全的检索&存储
 */
public class FlagStore {
	private static ConcurrentHashMap flags = new ConcurrentHashMap();

	public static synchronized void setFlag(String key, boolean value) {
		flags.put(key, value);
	}
	
	public static synchronized boolean getFlag(String key) {
		return StringUtils.isNotEmpty(key) && flags.containsKey(key) ? (Boolean)flags.get(key) : false;
	}
}
