/*
 * Sends a game report to the same report.html path used for feedback, carrying nine values copied
 * from the request. It returns the reply body under "sumbitReport". The values go into a map
 * passed to normalizeResponse, and the CacheableRequest then runs.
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
 * 提交游戏举报
 *
 */
public class ReportSubmit implements Operation {
	
	/**
	 * Unlike CommentSubmit, these keys are unseparated lowercase, such as "gameid", so the Request
	 * must use these exact spellings.
	 */
	public static String  gameId = "gameid";
	public static String  gameName = "gamename";
	public static String  gameVersion = "gameversion";
	public static String  content = "content";
	public static String  model = "model";
	public static String  reportType = "reporttype";
	public static String uid = "uid";
	public static String  tel = "tel";
	public static String  email = "email";
	
	public static String submitReportKey = "sumbitReport";

	@Override
	public Bundle execute(Context context, Request request) 
	{
		String url = ApiUtil.buildUrl(context,"/tpl/android/tclient/evolution/other/report.html");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        HashMap<String,String> tempValue = new HashMap<String,String>();
        tempValue.put(gameId, request.getString(gameId));
        tempValue.put(gameName, request.getString(gameName));
        tempValue.put(gameVersion, request.getString(gameVersion));
        tempValue.put(content, request.getString(content));
        tempValue.put(model, request.getString(model));
        tempValue.put(reportType, request.getString(reportType));
        tempValue.put(uid, request.getString(uid));
        tempValue.put(tel, request.getString(tel));
        tempValue.put(email, request.getString(email));
        // setCacheable(false) is not called here, unlike the feedback call to the same path.
        cacheableRequest.normalizeResponse(tempValue);
        ConnectionResult response = cacheableRequest.execute();
        // The body is returned without parsing.
        return toReportBundle(response.body);
	}
	
	private Bundle toReportBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(submitReportKey, data);
        return bundle;
    }
}
