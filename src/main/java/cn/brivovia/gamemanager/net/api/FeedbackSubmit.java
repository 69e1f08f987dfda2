package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

import java.util.HashMap;

/**
 * 提交功能反馈
 *
 */
public class FeedbackSubmit implements Operation {

	/**
	 * Each string names both the request value and its map key.
	 */
	public static String  email = "email";
	public static String  content = "content";
	public static String  model = "model";

	public static String submitFeedbackKey = "sumbitFeedback";
	
	@Override
	public Bundle execute(Context context, Request request) 
	{
		// Same path as ReportSubmit; the two differ in the fields sent and in caching.
		String url = ApiUtil.buildUrl(context,"/tpl/android/tclient/evolution/other/report.html");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        HashMap<String,String> tempValue = new HashMap<String,String>();
        tempValue.put(email, request.getString(email));
        tempValue.put(content, request.getString(content));
        tempValue.put(model, request.getString(model));
        cacheableRequest.normalizeResponse(tempValue);
        // Turned off here only; ReportSubmit leaves caching at its default.
        cacheableRequest.setCacheable(false);
        ConnectionResult response = cacheableRequest.execute();
        return toFeedbackBundle(response.body);
	}
	
	private Bundle toFeedbackBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(submitFeedbackKey, data);
        return bundle;
    }
}
