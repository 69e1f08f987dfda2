/*
 * Posts the caller's installed-game information to the updatable-apps endpoint and returns the
 * server's reply untouched. The body is the Request's "gameUpdateInfos" string, sent as a raw post
 * rather than in the JSON envelope, and the response body is put back under that same key.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

/**
 * 上报已安装游戏，获取可更新列表
 */
public class GameUpdatableAppsRequest implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		CacheableRequest cacheableRequest = new CacheableRequest(context,
				ApiUtil.buildUrl(context, "/tclient/getupdatableapps.html"), request);
		cacheableRequest.setRawPost(true);
		cacheableRequest.setBody(request.getString("gameUpdateInfos"));
		cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
		return parseResponse(resultData.body);
	}

	private Bundle parseResponse(String jsonBody) {
		Bundle resultBundle = new Bundle();
		// No parsing or success check happens here; callers must interpret the returned text.
		resultBundle.putString("gameUpdateInfos", jsonBody);
		return resultBundle;
	}

}
