/*
 * Fetches basic list data for the given sceneIds string from the listByKaIds endpoint. It returns
 * the response data object as text under "responseData". The envelope is built and posted as JSON,
 * and a failed response yields an empty Bundle rather than an exception.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONObject;

public class KaBasicListRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {

        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/api/op.ka.basic.listByKaIds"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONObject innerData = new JSONObject();
        try {
            // sceneIds is passed through as a single string, whatever separator the caller used.
            innerData.put("sceneIds", request.getString("sceneIds"));
            requestJson.setData(innerData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) {
        Bundle resultBundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(jsonBody);
        // "responseData" is the only key ever set, so callers must check for it to tell success
        // from failure.
        if (apiResponse.isSuccess()) {
            resultBundle.putString("responseData", ((JSONObject) apiResponse.getData()).toString());
        }
        return resultBundle;
    }
}
