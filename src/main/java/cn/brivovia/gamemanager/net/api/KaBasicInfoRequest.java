/*
 * Fetches basic info for the given gameIds and lastTime from the getInfoByGids endpoint. execute
 * assembles the envelope first and only then builds and posts the CacheableRequest. parseResponse
 * returns currTime and the list as a string when each is present. A failed response raises
 * DataException, while missing fields just leave their keys out of the Bundle.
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

public class KaBasicInfoRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {

        String url = ApiUtil.buildUrlFor("/api/op.ka.basic.getInfoByGids");
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONObject jo = new JSONObject();

        try {
            jo.put("gameIds", request.getString("gameIds"));
            // lastTime is read with getLong here, unlike the gift count request, which passes it
            // as a string.
            jo.put("lastTime", request.getLong("lastTime"));
            Logger.debug(request.getString("gameIds"));
            requestJson.setData(jo);

            // The debug markers trace progress: 1 after the data is set, 4 on a JSON failure, 2
            // before sending and 3 with the response body.
            Logger.debug("qqqq1>>>");
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("qqqq4>>>");
        }
        Logger.debug("qqqq2>>>");

        // The CacheableRequest is created only after the envelope is filled. The body is still
        // taken from the finished envelope through setBody.
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        Logger.debug("qqqq3>>>" + resultData.body);
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        Bundle bundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(jsonBody);
        if (apiResponse.isSuccess()) {
            JSONObject data = (JSONObject) apiResponse.getData();
            try {
                // has() guards each field, so a response without currTime or list still yields a
                // Bundle. A present but wrongly typed value stops further extraction and keeps
                // what was already put.
                if (data.has("currTime")) {
                    bundle.putLong("currTime", data.getLong("currTime"));
                }
                if (data.has("list")) {
                    bundle.putString("list", data.getJSONArray("list").toString());
                }
            } catch (JSONException e) {
            }
        } else {
            throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
        }
        return bundle;
    }
}
