/*
 * Requests one page of games in a column from the column game-list endpoint. execute copies
 * columnId, extReview and orderBy from the Request into the envelope's data object, sets paging
 * from page and size, and posts it as JSON. parseResponse splits the response data into separate
 * "page" and "list" strings. A failed response raises DataException, while a successful one that
 * lacks either key simply leaves that key out of the Bundle.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目游戏列表
 */
public class ColumnGameListRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/api/op.collection.column.getGameList"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONObject innerData = new JSONObject();
        try {
            // Any exception while reading or putting these values is caught below. A missing field
            // stops the fields after it from being added, yet the request is still sent.
            innerData.put("columnId", request.getInt("columnId"));
            innerData.put("extReview", request.getInt("extReview"));
            innerData.put("orderBy", request.getString("orderBy"));
            requestJson.setData(innerData);
            // page and size come straight from the Request with no range checks, and the third
            // setPage argument is passed as an empty string.
            requestJson.setPage(request.getInt("page"), request.getInt("size"), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        Bundle resultBundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(jsonBody);
        if (apiResponse.isSuccess()) {
            JSONObject data = ((JSONObject) apiResponse.getData());
            try {
                // Each key is checked with has() first, so callers must expect the Bundle to hold
                // either, both or neither of "page" and "list". A present but wrongly typed value
                // ends extraction at that point.
                if (data.has("page")) {
                    resultBundle.putString("page",data.getJSONObject("page").toString());
                }
                if (data.has("list")) {
                    resultBundle.putString("list",data.getJSONArray("list").toString());
                }
            } catch (JSONException e) {
            }
        } else {
            throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
        }
        return resultBundle;
    }
}
