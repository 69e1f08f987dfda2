/*
 * Requests network game information from game.msg.getNetGameInfoList. The data object carries the
 * parsed "gameList" array, the "hasIMEI" flag and the "lastTime" value. "imei", "model", "network"
 * and "systemversion" are added as extras on ApiUtil's common parameters. On success, the data
 * object of the reply is returned as a string under "data". Otherwise, like a malformed gameList,
 * the call raises DataException.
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

public class NetGameInfoList implements Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
		String url = ApiUtil.buildUrlFor("/api/game.msg.getNetGameInfoList");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        cacheableRequest.setAsync(true);
        cacheableRequest.setRemote(true);
        JSONObject object = new JSONObject();
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
			// The "gameList" value must be JSON array text. If parsing throws, no request is sent
			// and an exception is raised instead.
			object.put("gameList", new JSONArray(request.getString("gameList")));
			// "hasIMEI" is read as an int and "lastTime" as a long, so callers must store them in
			// the Request under those types.
			object.put("hasIMEI", request.getInt("hasIMEI"));
			object.put("lastTime", request.getLong("lastTime"));
			requestJson.setData(object);
			requestJson.putExtra("imei", request.getString("imei"));
			requestJson.putExtra("model", request.getString("model"));
			requestJson.putExtra("network", request.getString("network"));
			// "model" and "network" are sent as strings, while "systemversion" is sent as an int.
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
		// ApiResponse decides success, and only then is its data cast to JSONObject and
		// serialized.
		if(apiResponse.isSuccess()) {
			bundle.putString("data", ((JSONObject)apiResponse.getData()).toString());
		} else {
			// The exception replaces the result, so nothing is returned for a failed reply.
			throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
		}
		return bundle;
	}

}
