/*
 * Stores a key/value pair from the page in the app's ExpiringCache. Nothing is written unless both
 * key and value are present, and any failure is only logged.
 */
package cn.brivovia.gamemanager.api.bridge;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.cache.ExpiringCache;
import cn.brivovia.gamemanager.module.logging.Logger;

import org.json.JSONObject;

final class SetCacheValueTask implements Runnable {

	final JSONObject params;
	
	SetCacheValueTask(JSONObject params) {
		this.params = params;
	}
	
	@Override
	public void run() {
		ExpiringCache cache = BrivoViaClientApplication.instance().getExpiringCache();
		try {
			String key = null;
			String value = null;
			long maxAge = 0;

			if(params.has("key")) {
				key = params.getString("key");
			}
			if(params.has("value")) {
				value = params.getString("value");
			}
			if(params.has("maxAge")) {
				// A missing maxAge stays 0.
				maxAge = params.getLong("maxAge");
			}

			// maxAge 以毫秒传入，按秒保存
			if(key != null && value != null) {
				// Integer division truncates the age. Example: 90500 ms is stored as 90 seconds,
				// and anything under 1000 ms becomes 0.
				cache.put(key, value, (int) (maxAge / 1000), true);
			}
		} catch (Exception e) {
			Logger.error("set failed :" + e);
		}
	}
}
