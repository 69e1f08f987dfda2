/*
 * Queries upgrade_templates.html for template package settings, passing the request's "tv" value.
 * It returns the reply body under "htmlTemplateInfos". The single parameter is handed to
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
 * 查询本地升级模板数据包配置信息
 *
 */
public class HtmlTemplateInfos implements Operation {
	
	/**
	 * "tv" is used both as the Request key and as the parameter name sent.
	 */
	public static String tv = "tv";
	public static String htmlTemplateInfosKey = "htmlTemplateInfos";
	
	@Override
	public Bundle execute(Context context, Request request) 
	{
		String url = ApiUtil.buildUrl(context, "/upgrade_templates.html");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        HashMap<String,String> tempValue = new HashMap<String,String>();
        tempValue.put(tv, request.getString(tv));
        cacheableRequest.normalizeResponse(tempValue);
        
        ConnectionResult response = cacheableRequest.execute();
        // No parsing or status check is done here, so the caller interprets the string.
        return (toTemplateBundle(response.body));
	}
	
	private Bundle toTemplateBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(htmlTemplateInfosKey, data);
        
        return bundle;
    }
}
