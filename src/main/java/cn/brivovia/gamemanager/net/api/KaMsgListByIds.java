/*
 * Fetches message lists from op.ka.msg.listByKaIds for the entries in the request's "list". It
 * returns the reply's data object as a JSON string under "data". execute adds "imei" and
 * "systemversion" extras to ApiUtil's common parameters and sends them with a CacheableRequest.
 * Unlike the plain pass-through operations, both malformed input and an unsuccessful reply raise
 * DataException.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaMsgListByIds implements Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
		String url = ApiUtil.buildUrlFor("/api/op.ka.msg.listByKaIds");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        cacheableRequest.setAsync(true);
        cacheableRequest.setRemote(true);
        JSONObject object = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
			// "list" must be JSON array text. If parsing throws, no request is sent and an
			// exception is raised instead.
			object.put("list", new JSONArray(request.getString("list")));
			requestJson.setData(object);
			requestJson.putExtra("imei", request.getString("imei"));
			// "systemversion" is read with getInt and sent as a number, not a string.
			requestJson.putExtra("systemversion", request.getInt("systemversion"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
		}
        cacheableRequest.setBody(requestJson.toString());
		ConnectionResult response = cacheableRequest.execute();
		return toDataBundle(response.body);
	}
	
	private Bundle toDataBundle(String data) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
		Bundle bundle = new Bundle();
		ApiResponse apiResponse = new ApiResponse(data);
		// The reply's data is cast to JSONObject, so success also needs the payload to be an
		// object rather than an array.
		if(apiResponse.isSuccess()) {
			bundle.putString("data", ((JSONObject)apiResponse.getData()).toString());
		} else {
			// A failed reply yields no bundle, only the exception, so callers never see an empty
			// "data".
			throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
		}
		return bundle;
	}

}
