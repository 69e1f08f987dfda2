/*
 * Fetches client configuration from /api/client.config.list. The request's lastTime and imei go
 * into a data object inside the common parameters. The reply is checked by its envelope, and its
 * data is handed back as a string. The call stays cacheable, so when the request has a positive
 * cache time, an equal body within that time is answered from the cache.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client (flex) parameters changed since lastTime: the reply data ({list: [{key, value}], time})
 * is returned under "responseData".
 */
public class ConfigList implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws DataException {
        CacheableRequest cacheableRequest = new CacheableRequest(context,
                ApiUtil.buildUrlFor("/api/client.config.list"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONObject data = new JSONObject();
        try {
            // Both values are read from the request as strings, so lastTime is sent as a JSON
            // string, not a number.
            data.put("lastTime", request.getString("lastTime"));
            data.put("imei", request.getString("imei"));
            requestJson.setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult response = cacheableRequest.execute();
        Logger.debug(response.body);
        ApiResponse<Object> apiResponse = new ApiResponse<Object>(response.body);
        // Any reply the envelope does not mark as success ends the operation with a DataException,
        // and no bundle is built.
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }
        Bundle bundle = new Bundle();
        bundle.putString("responseData", apiResponse.getData().toString());
        return bundle;
    }
}
