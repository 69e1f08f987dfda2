package cn.brivovia.gamemanager.biz.n;

import cn.brivovia.gamemanager.model.pojo.AdStatData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reports statistics events. An event is a JSON object with "action" and the fields
 * "a1" to "a5"; reported, it becomes the StatReporter key action`a1`a2`a3, with `a4`a5 added when
 * either is set. A game or page JSON carries its events under "stat" (one object, or an array as
 * toJsonArray makes).
 */
public class StatBuilder {

    private static final String KEY_STAT = "stat";
    private static final String[] FIELDS = { "action", "a1", "a2", "a3", "a4", "a5" };

    public static JSONObject buildStat(String action, String a1, String a2, String a3) {
        return buildStat6(action, a1, a2, a3, null, null);
    }

    /** Same as buildStat. */
    public static JSONObject build(String action, String a1, String a2, String a3) {
        return buildStat(action, a1, a2, a3);
    }

    public static JSONObject buildStat6(String action, String a1, String a2, String a3, String a4, String a5) {
        JSONObject stat = new JSONObject();
        String[] values = { action, a1, a2, a3, a4, a5 };
        try {
            for (int i = 0; i < FIELDS.length; i++) {
                if (values[i] != null) {
                    stat.put(FIELDS[i], values[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stat;
    }

    /** The items as a JSON array, null items included. */
    public static Object toJsonArray(Object[] items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item == null ? JSONObject.NULL : item);
        }
        return array;
    }

    public static void setStatInfo(JSONObject json, Object statInfo) {
        if (json == null) {
            return;
        }
        try {
            json.put(KEY_STAT, statInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Object getStatInfo(JSONObject json) {
        return json == null ? null : json.opt(KEY_STAT);
    }

    /**
     * Puts on data the event of a list item, from the item's pageId, heading and type in
     * gameData: a1 the page, a2 the game, a3 the heading, a4 the type.
     */
    public static void reportAction(JSONObject data, JSONObject gameData) {
        JSONObject gameInfo = data.optJSONObject("gameInfo");
        String gameId = gameInfo == null ? null : gameInfo.optString("gameId", null);
        setStatInfo(data, buildStat6(null, gameData.optString("pageId", null), gameId,
                gameData.optString("heading", null), gameData.optString("type", null), null));
    }

    /**
     * Reports the event of json with the non-null arguments put over its fields; json may be the
     * event itself or carry it under "stat", and may be null.
     */
    public static void report(JSONObject json, String action, String a1, String a2, String a3) {
        count(baseEvent(json, 0), new String[] { action, a1, a2, a3, null, null });
    }

    /** report plus the one-based list position as a4. */
    public static void reportWithPosition(JSONObject json, String action, String a1, String a2, String a3,
            String position) {
        count(baseEvent(json, 0), new String[] { action, a1, a2, a3, position, null });
    }

    /** report plus the ad id and ad position as a4 and a5. */
    public static void reportWithAd(JSONObject json, String action, String a1, String a2, String a3,
            String admId, String adpId) {
        count(baseEvent(json, 0), new String[] { action, a1, a2, a3, admId, adpId });
    }

    /**
     * Reports the first two events under json's "stat"; one without an action gets firstAction or
     * secondAction. A missing second event is skipped.
     */
    public static void reportPair(JSONObject json, String firstAction, String secondAction) {
        JSONObject first = baseEvent(json, 0);
        count(first, new String[] { first.has("action") ? null : firstAction, null, null, null, null, null });
        if (getStatInfo(json) instanceof JSONArray) {
            JSONObject second = baseEvent(json, 1);
            if (second.length() > 0) {
                count(second, new String[] { second.has("action") ? null : secondAction, null, null, null, null, null });
            }
        }
    }

    /**
     * Appends a1, a2 and, with statData, the ad id and ad position (a3, a4) to url as query
     * parameters.
     */
    public static String buildStatUrl(String url, String a1, String a2, AdStatData statData) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
        sb.append("a1=").append(a1).append("&a2=").append(a2);
        if (statData != null) {
            sb.append("&a3=").append(statData.admId).append("&a4=").append(statData.adpId);
        }
        return sb.toString();
    }

    /** The index-th event of json, or an empty object. */
    private static JSONObject baseEvent(JSONObject json, int index) {
        Object stat = getStatInfo(json);
        if (stat instanceof JSONArray) {
            stat = ((JSONArray) stat).opt(index);
        } else if (stat == null && index == 0 && json != null && json.has("action")) {
            stat = json;
        } else if (index != 0) {
            stat = null;
        }
        return stat instanceof JSONObject ? (JSONObject) stat : new JSONObject();
    }

    private static void count(JSONObject event, String[] overrides) {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = overrides[i] != null ? overrides[i] : event.optString(FIELDS[i], "");
        }
        if (values[0].length() == 0) {
            return;
        }
        StringBuilder key = new StringBuilder(values[0]);
        for (int i = 1; i <= 3; i++) {
            key.append('`').append(values[i]);
        }
        if (values[4].length() > 0 || values[5].length() > 0) {
            key.append('`').append(values[4]).append('`').append(values[5]);
        }
        StatReporter.getInstance().countStat(key.toString());
    }
}
