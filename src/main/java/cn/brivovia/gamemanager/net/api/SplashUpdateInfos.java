/*
 * Asks splashupdate.html for splash-screen update data, passing the request's "res" value. It
 * returns the reply body under "splashUpdateInfos". The one parameter goes through
 * normalizeResponse before the CacheableRequest runs with its default options.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

import java.util.HashMap;

/**
 * 启动图更新
 */
public class SplashUpdateInfos implements
		Operation {
	/**
	 * The key "res" is used for both the Request lookup and the parameter sent.
	 */
	public static String resource = "res";
	public static String splashUpdateInfosKey = "splashUpdateInfos";
	@Override
	public Bundle execute(Context context,
			Request request) {
		String url = ApiUtil.buildUrl(context,"/tclient/splashupdate.html");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        HashMap<String,String> tempValue = new HashMap<String,String>();
        tempValue.put(resource, request.getString(resource));
        cacheableRequest.normalizeResponse(tempValue);
        ConnectionResult response = cacheableRequest.execute();
        // No parsing or status check is done, so an error reply reaches the caller as an ordinary
        // string.
        return (toSplashBundle(response.body));
	}
	
	private Bundle toSplashBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(splashUpdateInfosKey, data);
        return bundle;
    }
}
