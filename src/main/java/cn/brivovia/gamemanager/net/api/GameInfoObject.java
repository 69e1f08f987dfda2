/*
 * Fetches a game-info object from tclient.html using the "key" and "params" values of the request.
 * It returns the reply body as a string under "gameInfoObject". The two values go through
 * normalizeResponse on a CacheableRequest, whose options are left at their defaults.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

import java.util.HashMap;

public class GameInfoObject implements Operation {
	
	/**
	 * These names serve as both the Request keys read and the map keys passed on.
	 */
	public static String key = "key";
	public static String params = "params";
	
	public static String gameInfoKey = "gameInfoObject";

	@Override
	public Bundle execute(Context context, Request request) {
		String url = ApiUtil.buildUrl(context, "/tclient.html");
		CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
		HashMap<String,String> map = new HashMap<String,String>();
		map.put(key, request.getString(key));
		map.put(params, request.getString(params));

		cacheableRequest.normalizeResponse(map);
        ConnectionResult response = cacheableRequest.execute();
        // The body is stored as is, with no parsing.
        return (toGameInfoBundle(response.body));
	}
	
	private Bundle toGameInfoBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(gameInfoKey, data);
        return bundle;
    }
	
	
}
