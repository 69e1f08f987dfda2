/*
 * Fetches the strategy article data for one package from the article.strategy endpoint and returns
 * it as JSON text in a Bundle. execute builds the common envelope from ApiUtil.getCommonParams,
 * puts the Request's "apk" value inside its data object and posts it as a JSON body through
 * CacheableRequest. It then hands the raw response body to parseResponse, which either extracts
 * the data object or throws DataException.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleStrategyRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/api/article.strategy"), request);
        // Both JSON flags are set before the body is attached. The envelope from getCommonParams
        // carries the shared fields, and only apk goes inside its data object.
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        JSONObject innerData = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
            // A JSONException here is only printed, so the envelope is still sent, just without
            // the data object set.
            innerData.put("apk", request.getString("apk"));
            requestJson.setData(innerData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        Logger.debug(resultData.body);
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        Bundle resultBundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(jsonBody);
        // On success the data payload is cast to JSONObject and stored as text under "data". Any
        // non-success response becomes DataException, so this method either fills "data" or
        // throws.
        if (apiResponse.isSuccess()) {
            resultBundle.putString("data", ((JSONObject) apiResponse.getData()).toString());
        } else {
            throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
        }
        return resultBundle;
    }
}
