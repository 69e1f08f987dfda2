/*
 * Fetches search suggestions from autocomplete.html for the keyword stored under "kwd". It returns
 * the reply body under "searchAutoComplete". The keyword is the only parameter and goes through
 * normalizeResponse on a CacheableRequest.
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
 * 搜索关键字联想
 */
public class SearchAutoComplete implements Operation {
	
	/**
	 * The constant is named keyword, but the key string read and sent is "kwd".
	 */
	public static String keyword = "kwd";
	
	public static String resultKey = "searchAutoComplete";
	
	@Override
	public Bundle execute(Context context, Request request) 
	{
		String url = ApiUtil.buildUrl(context,"/autocomplete.html");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        HashMap<String,String> keywordValue = new HashMap<String,String>();
        keywordValue.put(keyword, request.getString(keyword));
        cacheableRequest.normalizeResponse(keywordValue);
        ConnectionResult response = cacheableRequest.execute();
        // The reply is returned as a raw string, and callers parse the suggestions.
        return (toSearchBundle(response.body));
	}
	
	private Bundle toSearchBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(resultKey, data);
        return bundle;
    }
}
