/*
 * Sends a cancel call to the op.ka.activity.cancel endpoint for the scenes named in the request
 * and returns the raw reply. execute fills ApiUtil's common parameters with "sceneIds" as data and
 * "imei" as an extra, then sends them through a CacheableRequest.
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

public class ActivityCancel implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		String url = ApiUtil.buildUrlFor("/api/op.ka.activity.cancel");
		CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
		cacheableRequest.setAsync(true);
        cacheableRequest.setRemote(true);
        JSONObject object = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
			// "sceneIds" is copied as a plain string and is not parsed into a JSON array.
			object.put("sceneIds", request.getString("sceneIds"));
			requestJson.setData(object);
			requestJson.putExtra("imei", request.getString("imei"));
		} catch (JSONException e) {
			// A JSONException is only printed, and the body is still sent with whatever was set
			// before the failing call.
			e.printStackTrace();
		}
        cacheableRequest.setBody(requestJson.toString());
		ConnectionResult response = cacheableRequest.execute();
		// No status check is made here, so callers must parse the body stored under "data".
		return toDataBundle(response.body);
	}
	
	private Bundle toDataBundle(String data) {
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		return bundle;
	}

}
