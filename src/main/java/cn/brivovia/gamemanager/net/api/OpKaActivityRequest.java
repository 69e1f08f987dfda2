/*
 * Fetches the activity for one sceneId from the activity.get endpoint and returns the raw response
 * body under "data" without checking success. The sceneId goes into the envelope's data, and the
 * imei from the Request is added as an extra. Parsing the body and detecting failures are left to
 * the caller.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONException;
import org.json.JSONObject;

public class OpKaActivityRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {

        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/api/op.ka.activity.get"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        JSONObject jo = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);

        try {
            jo.put("sceneId", request.getString("sceneId"));
            requestJson.setData(jo);
            // imei comes from the Request here, unlike RawPostRequest, which reads it through
            // BusinessUtil.
            requestJson.putExtra("imei", request.getString("imei"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        Logger.debug(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        Logger.debug(resultData.body);
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) {
        Bundle resultBundle = new Bundle();
        // No ApiResponse is built, so an error reply is returned just like normal data.
        resultBundle.putString("data", jsonBody);
        return resultBundle;
    }
}
