package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.b.DataException;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the installed apps ([{packageName, appName}]) and gets back those that are games, plus
 * how long the answer stays valid.
 */
public class CheckAppIsGame implements Operation {

    /** Request key of the app list (a JSON array string). */
    public static String appListKey = "appList";
    /** Result key of the games found, a JSON array string of {packageName}. */
    public static String pkgNamesKey = "pkgNames";
    /** Result key of the validity of the answer in milliseconds. */
    public static String effectiveTimeKey = "effectiveTime";
    /** Wait before the next check after a failed one: one day in milliseconds. */
    public static long cacheDuration = 24 * 60 * 60 * 1000L;

    @Override
    public Bundle execute(Context context, Request request) throws DataException {
        CacheableRequest cacheableRequest = new CacheableRequest(context,
                ApiUtil.buildUrlFor("/api/game.basic.checkAppIsGame"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
            requestJson.setDataArray(new JSONArray(request.getString(appListKey)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult response = cacheableRequest.execute();
        Logger.debug(response.body);
        return parseResponse(response.body);
    }

    /**
     * The data holds "list" (the games) and "effectiveTime"; a missing list gives an empty one.
     */
    private Bundle parseResponse(String jsonBody) throws DataException {
        ApiResponse<JSONObject> apiResponse = new ApiResponse<JSONObject>(jsonBody);
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }
        JSONObject data = apiResponse.getData();
        JSONArray list = data.optJSONArray("list");
        Bundle bundle = new Bundle();
        bundle.putString(pkgNamesKey, list != null ? list.toString() : "[]");
        bundle.putLong(effectiveTimeKey, data.optLong("effectiveTime"));
        return bundle;
    }
}
