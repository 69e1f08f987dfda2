/*
 * Sends a dredge call for a single scene to the op.ka.activity.dredge endpoint and returns the raw
 * reply under "data". execute puts "sceneId" into the data object of ApiUtil's common parameters,
 * serializes it as the body and runs a CacheableRequest.
 */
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

public class ActivityDredge implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		String url = ApiUtil.buildUrlFor("/api/op.ka.activity.dredge");
		CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
		cacheableRequest.setAsync(true);
        cacheableRequest.setRemote(true);
        JSONObject object = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
			// Unlike the cancel, register and subscribe calls, no "imei" extra is added here, so
			// the body carries only the common parameters and the scene id.
			object.put("sceneId", request.getString("sceneId"));
			requestJson.setData(object);
		} catch (JSONException e) {
			// Only printed, and the request still goes out even if the data object was not
			// attached.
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
