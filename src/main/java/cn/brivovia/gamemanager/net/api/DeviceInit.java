/*
 * Registers the device with /api/client.device.init. The request's imei, imsi, mac and model are
 * posted as the data object of the common parameters, and the envelope's data comes back as a
 * string under "data". Unlike the operations around it, it does not log the reply body.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.b.DataException;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the device specs (imei, imsi, mac, model) once; fails unless the server accepts them.
 */
public class DeviceInit implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws DataException {
        CacheableRequest cacheableRequest = new CacheableRequest(context,
                ApiUtil.buildUrlFor("/api/client.device.init"), request);
        // Turned off so each call reaches the server: the reply is neither read from nor stored in
        // the cache, and the connection carries no-cache headers.
        cacheableRequest.setCacheable(false);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONObject data = new JSONObject();
        try {
            data.put("imei", request.getString("imei"));
            data.put("imsi", request.getString("imsi"));
            data.put("mac", request.getString("mac"));
            data.put("model", request.getString("model"));
            requestJson.setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult response = cacheableRequest.execute();
        ApiResponse<Object> apiResponse = new ApiResponse<Object>(response.body);
        // An unsuccessful envelope throws DataException before any bundle is built.
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", apiResponse.getData().toString());
        return bundle;
    }
}
