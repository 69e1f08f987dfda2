/*
 * Fetches messages for a caller-supplied list from the msg.listByKaIds endpoint. The Request's
 * "list" string is parsed into a JSONArray and set as data. imei and systemversion are added
 * through putExtra at the envelope level rather than inside data. The response data object is
 * returned under "data", or DataException is thrown on failure.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaMsgListRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {

        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/api/op.ka.msg.listByKaIds"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        JSONObject jo = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);

        try {
            // The list arrives as serialised JSON text. If it does not parse, the JSONException is
            // printed and imei and systemversion are not added, though the request still goes out.
            jo.put("list", new JSONArray(request.getString("list")));
            requestJson.setData(jo);
            requestJson.putExtra("imei", request.getString("imei"));
            // systemversion is read from the Request as an int.
            requestJson.putExtra("systemversion", request.getInt("systemversion"));
        } catch (JSONException e) {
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
            resultBundle.putString("data", ((JSONObject) apiResponse.getData()).toString());
        } else {
            throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
        }
        return resultBundle;
    }

}
