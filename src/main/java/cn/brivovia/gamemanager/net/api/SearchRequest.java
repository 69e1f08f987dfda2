/*
 * Runs a game search by passing the Request's key and params strings as request parameters to the
 * tclient endpoint, instead of using a JSON envelope. It returns the raw response body under
 * "searchResult", with no success check or parsing here.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

import java.util.HashMap;

/**
 * 游戏搜索
 */
public class SearchRequest implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrl(context,"/tclient.html"), request);
		// Values from the Request go into the map as they are, including null, which HashMap
		// accepts.
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("key", request.getString("key"));
		parametersMap.put("params", request.getString("params"));
		
		cacheableRequest.setParameters(parametersMap);
		cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
		return parseResponse(resultData.body);
	}

	private Bundle parseResponse(String jsonBody) {
		Bundle resultBundle = new Bundle();
		resultBundle.putString("searchResult", jsonBody);
		return resultBundle;
	}

}
