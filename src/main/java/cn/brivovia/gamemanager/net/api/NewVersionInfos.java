/*
 * Checks upgrade.html for a newer client version, sending the request's "api_version" and "vc"
 * values. It returns the reply body under "newVersionInfos". Both values go through
 * normalizeResponse on a CacheableRequest left at its default options.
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
 * 客户端自动升级
 *
 */
public class NewVersionInfos implements Operation {
	
	/**
	 * These names are both the Request keys read and the parameter names sent.
	 */
	public static String  apiVersion = "api_version";
	public static String  vc = "vc";
	public static String newVersionInfosKey = "newVersionInfos";

	@Override
	public Bundle execute(Context context, Request request) 
	{
		String url = ApiUtil.buildUrl(context,"/upgrade.html");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        HashMap<String,String> tempValue = new HashMap<String,String>();
        tempValue.put(apiVersion, request.getString(apiVersion));
        tempValue.put(vc, request.getString(vc));
        // The parameters must be attached before execute so that they take part in the request
        // sent.
        cacheableRequest.normalizeResponse(tempValue);
        
        ConnectionResult response = cacheableRequest.execute();
        // The reply is not parsed here.
        return (toVersionBundle(response.body));
	}
	
	private Bundle toVersionBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(newVersionInfosKey, data);
        
        return bundle;
    }
}
