/*
 * Fetches game information from getgameinfos.html for the "gameIds" string in the request and
 * returns the reply under "gameInfos". The ids string itself becomes the request body, with no
 * common parameters or map added. Both the ids and the reply are logged.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

/**
 * 	通过gameids获取游戏信息
 *
 */
public class GameInfos implements Operation {

	@Override
	public Bundle execute(Context context, Request request) 
	{
		String url = ApiUtil.buildUrl(context,"/getgameinfos.html");
		Logger.debug(request.getString("gameIds"));
		CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
		// The caller must supply "gameIds" already in the form the server expects, because it is
		// sent verbatim.
		cacheableRequest.setBody(request.getString("gameIds"));
		
		ConnectionResult response = cacheableRequest.execute();
		Logger.debug(response.body);
        // Only stored under "gameInfos", not checked or parsed here.
        return (toGameInfosBundle(response.body));
	}
	
	private Bundle toGameInfosBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("gameInfos", data);
        return bundle;
    }
}
