/*
 * Null-tolerant readers for one JSONObject field. Each returns the caller's default when the
 * object is null, the key is absent or conversion fails. Conversion errors are printed, not
 * thrown.
 */
package cn.brivovia.gamemanager.biz.account.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json的工具类
 * 
 * 
 */
public class JsonUtils {
    
    public static String optString(JSONObject jsonObject, String key, String def) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                String value = jsonObject.getString(key);
                // A stored string equal to "null" in any letter case counts as missing, so "NULL"
                // or "Null" returns def.
                if (!value.equalsIgnoreCase("null")) {
                    def = value;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }
    
    public static int optInt(JSONObject jsonObject, String key, int def) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // Numeric strings are converted by getInt; a value it cannot convert leaves def
                // unchanged.
                def = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }
    
    public static JSONArray optJsonArray(JSONObject jsonObject, String key, JSONArray def) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                def = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }
}
