/*
 * Looks up games by package name through the listByPkgName endpoint, with paging taken from the
 * Request's page and size. execute builds and posts the JSON envelope, and parseResponse copies
 * the data object and the page as strings. A failed response is not turned into an exception; the
 * returned Bundle is simply empty.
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

public class GameSearchByPkgNameRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/api/game.search.listByPkgName"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONObject innerData = new JSONObject();
        try {
            innerData.put("pkgName", request.getString("pkgName"));
            requestJson.setData(innerData);
            // Exceptions from reading Request values or setting fields are printed, and the
            // envelope is sent as far as it was filled.
            requestJson.setPage(request.getInt("page"), request.getInt("size"), "");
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
        // Both keys are set together on success, so callers can detect failure by the absence of
        // "data".
        if (apiResponse.isSuccess()) {
            resultBundle.putString("data", ((JSONObject) apiResponse.getData()).toString());
            resultBundle.putString("page", apiResponse.getPage().toString());
        }
        return resultBundle;
    }
}
