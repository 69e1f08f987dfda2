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
 * Registers for a scene through the op.ka.activity.register endpoint and returns the raw reply
 * under "data". execute puts "sceneId" and "content" into the data object of ApiUtil's common
 * parameters and adds "imei" as an extra. It then sends the serialized JSON with a
 * CacheableRequest.
 */
public class ActivityRegister implements Operation {
	@Override
	public Bundle execute(Context context, Request request) {
		String url = ApiUtil.buildUrlFor("/api/op.ka.activity.register");
		CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
		cacheableRequest.setAsync(true);
        cacheableRequest.setRemote(true);
        JSONObject object = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
			object.put("sceneId", request.getString("sceneId"));
			// "content" is copied as a string and is not parsed.
			object.put("content", request.getString("content"));
			requestJson.setData(object);
			requestJson.putExtra("imei", request.getString("imei"));
		} catch (JSONException e) {
			// After a JSONException the body still goes out, lacking every field from the failing
			// put onward.
			e.printStackTrace();
		}
        cacheableRequest.setBody(requestJson.toString());
		ConnectionResult response = cacheableRequest.execute();
		return toDataBundle(response.body);
	}
	
	private Bundle toDataBundle(String data) {
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		return bundle;
	}
}
