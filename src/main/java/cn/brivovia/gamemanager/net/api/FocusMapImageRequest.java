/*
 * Fetches the focus-map image entries through the /combine endpoint, using one service request
 * keyed "focusMapImages" to op.ad.adm.getTextPicList. execute wraps that single entry in a JSON
 * array as the envelope's data and posts it. parseResponse reads the matching sub-response as its
 * own ApiResponse and copies out its data and optional page. DataException is raised when the
 * outer response fails, when the sub-response fails or when the key is absent.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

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
 * 焦点图
 *
 */
public class FocusMapImageRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        // The URL is kept in a local so it can be logged before the request is built.
        java.lang.String url = ApiUtil.buildUrlFor("/combine");
        Logger.debug(url);
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        // The array holds only the focus-map entry, despite sharing its name with the daily
        // recommendation request.
        JSONArray dailyRecommendJsonArray = new JSONArray();
        try {
            JSONObject params1 = new JSONObject();
            params1.put("type", 100);
            // The key "focusMapImages" must match the lookup in parseResponse. Paging arguments 1
            // and 4 go to buildPageParams, with an empty third argument.
            dailyRecommendJsonArray.put(ApiUtil.buildServiceRequest("focusMapImages",
                    "op.ad.adm.getTextPicList", params1, ApiUtil.buildPageParams(1, 4, "")));

            requestJson.setDataArray(dailyRecommendJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(requestJson.toString());
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        Logger.debug(resultData.body);
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        Bundle resultBundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(jsonBody);
        if (apiResponse.isSuccess()) {
            JSONObject apiData = (JSONObject) apiResponse.getData();
            // A single flag is enough because only one sub-request exists. It stays false if the
            // key is missing or the sub-response reports failure.
            boolean success = false;
            try {
                JSONObject focusMapImages = null;
                if (apiData.has("focusMapImages")) {
                    focusMapImages = apiData.getJSONObject("focusMapImages");
                }
                if (focusMapImages != null) {
                    // The sub-object is parsed as a complete response, so its own success flag
                    // decides the outcome independently of the outer one.
                    ApiResponse focusMapImagesResponse = new ApiResponse(focusMapImages.toString());
                    if (focusMapImagesResponse.isSuccess()) {
                        success = true;
                        resultBundle.putString("focusMapImagesData", focusMapImagesResponse.getData().toString());
                        if (focusMapImagesResponse.getPage() != null) {
                            // Result keys are prefixed with the request key, giving
                            // "focusMapImagesData" and "focusMapImagesPage".
                            resultBundle.putString("focusMapImagesPage", focusMapImagesResponse.getPage().toString());
                        }

                        Logger.debug("h");
                    }
                }
                // A JSONException from getJSONObject jumps past this check into the catch below.
                // In that case an empty Bundle is returned instead of this exception being thrown.
                if (!success) {
                    throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
        }
        return resultBundle;
    }
}
