/*
 * Treats a single preference string as a JSON object and offers read, merge and remove on its
 * top-level keys. Each write method reads the stored string (default {}), changes the parsed
 * object and commits the whole object back.
 */
package cn.brivovia.gamemanager.biz.util;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPrefsUtil {
    /**
     * A stored string that is not valid JSON yields a new empty object rather than an error.
     */
    public static JSONObject getJsonPrefs(String prefKey) {
        String prefJson;
        try {
            prefJson = BrivoViaClientApplication.instance().getPreferences().getString(prefKey, "{}");
            return new JSONObject(prefJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Keys and values in kvp must be Strings. Existing keys are overwritten and all other keys are
     * kept. If the stored string fails to parse, nothing is written and false is returned.
     */
    public static boolean putJsonPrefs(Map kvp, String prefKey) {
        boolean result = false;
        try {
            String prefJson = BrivoViaClientApplication.instance().getPreferences().getString(prefKey, "{}");
            JSONObject obj = new JSONObject(prefJson);
            for (Object key : kvp.keySet()) {
                String skey = (String)key;
                obj.put(skey, (String) kvp.get(skey));
            }
            BrivoViaClientApplication.instance().getPreferences().edit().putString(prefKey, obj.toString()).commit();
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * If subKey is missing, the object is committed unchanged and true is still returned.
     */
    public static boolean removeJsonPrefKey(String subKey, String prefKey) {
        boolean result = false;
        try {
            String prefJson = BrivoViaClientApplication.instance().getPreferences().getString(prefKey, "{}");
            JSONObject obj = new JSONObject(prefJson);
            obj.remove(subKey);
            BrivoViaClientApplication.instance().getPreferences().edit().putString(prefKey, obj.toString()).commit();
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
