/*
 * Sends the request's "sceneIds" and "imei" to op.ka.basic.listByKaIds. It reduces the reply to a
 * single success flag. execute builds the JSON body on ApiUtil's common parameters and runs a
 * CacheableRequest. toResponseStateBundle feeds the body to ApiResponse and keeps only its
 * isSuccess result.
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

import org.json.JSONObject;

public class KaBasicListByIds implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		String url = ApiUtil.buildUrlFor("/api/op.ka.basic.listByKaIds");
		CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
		cacheableRequest.setAsync(true);
        cacheableRequest.setRemote(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONObject object = new JSONObject();
		try {
			object.put("sceneIds", request.getString("sceneIds"));
			requestJson.setData(object);
			requestJson.putExtra("imei", request.getString("imei"));
		} catch (Exception e) {
			e.printStackTrace();
		}
        cacheableRequest.setBody(requestJson.toString());
		ConnectionResult response = cacheableRequest.execute();
		return toResponseStateBundle(response.body);
	}
	
	private Bundle toResponseStateBundle(String data) {
		Bundle bundle = new Bundle();
		ApiResponse apiResponse = new ApiResponse(data);
		// Only the boolean "responseState" is returned, and the reply's data is discarded.
		bundle.putBoolean("responseState", apiResponse.isSuccess());
		return bundle;
	}

}
