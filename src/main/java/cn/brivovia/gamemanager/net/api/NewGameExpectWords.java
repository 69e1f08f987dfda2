package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.b.c;
import cn.brivovia.gamemanager.lib.datadroid.e.f;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Awaited new games: one getGameList sub-request through /combine, returned as newGameExpectWordsData
 * (and newGameExpectWordsPage).
 */
public class NewGameExpectWords implements f {

    @Override
    public Bundle a(Context context, Request request) throws c {
        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/combine"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject params = new JSONObject();
            params.put("type", 105);
            params.put("hasAdm", true);
            jsonArray.put(ApiUtil.buildServiceRequest("newGameExpectWords",
                    "op.ad.adm.getGameList", params, ApiUtil.buildPageParams(1, 3, "")));
            requestJson.setDataArray(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.c resultData = cacheableRequest.execute();
        Logger.debug(resultData.b);
        return parseResponse(resultData.b);
    }

    private Bundle parseResponse(String jsonBody) throws c {
        Bundle resultBundle = new Bundle();
        ApiResponse<JSONObject> apiResponse = new ApiResponse<JSONObject>(jsonBody);
        if (!apiResponse.isSuccess()) {
            throw new c();
        }
        JSONObject item = apiResponse.getData().optJSONObject("newGameExpectWords");
        ApiResponse<Object> itemResponse = item != null ? new ApiResponse<Object>(item.toString()) : null;
        if (itemResponse == null || !itemResponse.isSuccess()) {
            throw new c();
        }
        resultBundle.putString("newGameExpectWordsData", itemResponse.getData().toString());
        if (itemResponse.getPage() != null) {
            resultBundle.putString("newGameExpectWordsPage", itemResponse.getPage().toString());
        }
        return resultBundle;
    }
}
