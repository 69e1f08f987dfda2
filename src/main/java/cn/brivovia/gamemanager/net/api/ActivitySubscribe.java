package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.json.RequestJson;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes to one scene through the op.ka.activity.subscribe endpoint and returns the raw reply
 * under "data". execute puts "sceneId" into the data object of ApiUtil's common parameters, adds
 * "imei" as an extra, and sends the JSON string with a CacheableRequest.
 */
public class ActivitySubscribe implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		String url = ApiUtil.buildUrlFor("/api/op.ka.activity.subscribe");
		CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
		cacheableRequest.setAsync(true);
        cacheableRequest.setRemote(true);
        JSONObject object = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
			object.put("sceneId", request.getString("sceneId"));
			requestJson.setData(object);
			requestJson.putExtra("imei", request.getString("imei"));
		} catch (JSONException e) {
			// The exception is printed and the request is still sent.
			e.printStackTrace();
		}
        cacheableRequest.setBody(requestJson.toString());
		ConnectionResult response = cacheableRequest.execute();
		// The reply is handed back unparsed, so success or failure is for the caller to read from
		// the body.
		return toDataBundle(response.body);
	}
	
	private Bundle toDataBundle(String data) {
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		return bundle;
	}

}
