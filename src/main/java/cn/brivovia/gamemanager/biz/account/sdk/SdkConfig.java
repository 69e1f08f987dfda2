/*
 * Holds the client config object. setConfig throws NullPointerException on null and keeps the
 * earlier value.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

import org.json.JSONObject;

/**  
 * @description SDK客户端配置
 *
 */
public class SdkConfig {
	private static JSONObject config = null;

	public static void setConfig(JSONObject config1) {
		if (config1 == null) {
			throw new NullPointerException("sdk client config can't be NULL");
		} else {
			config = config1;
		}
	}
}
