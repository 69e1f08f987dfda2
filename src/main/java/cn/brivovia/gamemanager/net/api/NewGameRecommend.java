/*
 * Loads two ad sections in a single /combine call: a text-and-picture list (type 106, one item)
 * and a game list (type 107, four items, with hasAdm). The reply's data object holds one nested
 * envelope per section name. Each section that is present and successful adds "<section>Data" to
 * the result, and "<section>Page" if it has paging.
 */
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
 * Recommended new games: one /combine call with a picture list (newGameRecommendPics) and a game list
 * (newGameRecommendIcons). A section that failed leaves no keys; the call fails only if both did.
 */
public class NewGameRecommend implements Operation {

    /**
     * This order is the order of the sub-requests in the array and of parsing, and each name
     * serves both as the request name and as the reply key.
     */
    private static final String[] SECTIONS = {"newGameRecommendPics", "newGameRecommendIcons"};

    @Override
    public Bundle execute(Context context, Request request) throws DataException {
        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/combine"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject params = new JSONObject();
            params.put("type", 106);
            jsonArray.put(ApiUtil.buildServiceRequest(SECTIONS[0],
                    "op.ad.adm.getTextPicList", params, ApiUtil.buildPageParams(1, 1, "")));

            // A new object, so the picture-list params keep only type 106 instead of also getting
            // 107 and hasAdm.
            params = new JSONObject();
            params.put("type", 107);
            params.put("hasAdm", true);
            jsonArray.put(ApiUtil.buildServiceRequest(SECTIONS[1],
                    "op.ad.adm.getGameList", params, ApiUtil.buildPageParams(1, 4, "")));
            requestJson.setDataArray(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        Logger.debug(resultData.body);
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) throws DataException {
        Bundle resultBundle = new Bundle();
        ApiResponse<JSONObject> apiResponse = new ApiResponse<JSONObject>(jsonBody);
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }
        boolean parseSuccess = false;
        // Sections are handled independently: a missing section is skipped, and a failed one adds
        // no keys but does not stop the loop.
        for (String section : SECTIONS) {
            JSONObject item = apiResponse.getData().optJSONObject(section);
            if (item == null) {
                continue;
            }
            ApiResponse<Object> itemResponse = new ApiResponse<Object>(item.toString());
            if (itemResponse.isSuccess()) {
                parseSuccess = true;
                resultBundle.putString(section + "Data", itemResponse.getData().toString());
                if (itemResponse.getPage() != null) {
                    resultBundle.putString(section + "Page", itemResponse.getPage().toString());
                }
            }
        }
        // For example, if pictures failed and icons succeeded, the bundle holds only
        // newGameRecommendIconsData (and its Page). If neither succeeded, DataException is thrown
        // even though the outer envelope succeeded.
        if (!parseSuccess) {
            throw new DataException();
        }
        return resultBundle;
    }
}
