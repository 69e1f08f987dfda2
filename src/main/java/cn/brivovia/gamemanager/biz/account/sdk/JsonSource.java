/*
 * Contract for types that can render themselves as a JSONObject.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

import org.json.JSONObject;

public interface JsonSource {
	JSONObject toJson();
}
