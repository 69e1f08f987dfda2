package cn.brivovia.gamemanager.lib.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Short JSON helpers; each is the JsonUtils helper of the same meaning.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static JSONObject parse(String json) {
        return JsonUtils.parse(json);
    }

    public static String optString(JSONObject json, String key, String def) {
        return JsonUtils.optString(json, key, def);
    }

    public static String getString(JSONObject json, String key) {
        return JsonUtils.getString(json, key);
    }

    public static long getLong(JSONObject json, String key) {
        return JsonUtils.getLong(json, key);
    }

    public static Object getValue(JSONObject json, String key) {
        return JsonUtils.opt(json, key);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return JsonUtils.getJSONObjectAt(array, index);
    }

    public static void put(JSONObject json, String key, Object value) {
        JsonUtils.put(json, key, value);
    }

    public static StringBuilder getStringBuilder() {
        return JsonUtils.obtainStringBuilder();
    }
}
