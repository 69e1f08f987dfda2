/*
 * Submits a game comment to comment.html and returns the server's reply string under the
 * "sumbitComment" key. execute copies eight named values from the Request into a map and passes it
 * to the CacheableRequest's normalizeResponse before execute. No JSON body is built, so the
 * request depends only on that map.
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
 * 提交游戏rating和comment
 *
 */
public class CommentSubmit implements Operation {
	
	/**
	 * Each of these strings is used twice: as the key read from the Request and as the key put
	 * into the map sent on, so renaming one changes both sides.
	 */
	public static String  gameId = "game_id";
	public static String  comment = "comment";
	public static String  gameVersion = "game_version";
	public static String  model = "model";
	public static String  platformId = "platform_id";
	public static String  uid= "uid";
	public static String  nickname= "nickname";
	public static String  commentSource = "comment_source";
	
	/**
	 * Key under which callers find the reply, spelled exactly as shown.
	 */
	public static String submitCommentKey = "sumbitComment";

	@Override
	public Bundle execute(Context context, Request request) 
	{
		String url = ApiUtil.buildUrl(context,"/comment.html");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        HashMap<String,String> tempValue = new HashMap<String,String>();
        tempValue.put(gameId, request.getString(gameId));
        tempValue.put(comment, request.getString(comment));
        tempValue.put(gameVersion, request.getString(gameVersion));
        tempValue.put(model, request.getString(model));
        tempValue.put(platformId, request.getString(platformId));
        tempValue.put(uid, request.getString(uid));
        tempValue.put(nickname, request.getString(nickname));
        tempValue.put(commentSource, request.getString(commentSource));
        // The map is handed over before execute so the values are part of the request sent.
        cacheableRequest.normalizeResponse(tempValue);
        ConnectionResult response = cacheableRequest.execute();
        // The body is not parsed here.
        return toSubmitBundle(response.body);
	}
	
	private Bundle toSubmitBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(submitCommentKey, data);
        return bundle;
    }
}
