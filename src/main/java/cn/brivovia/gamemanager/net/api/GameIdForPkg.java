/*
 * Looks up game ids for a list of package entries through game.basic.getGameIdForPkg. It then
 * returns the server's JSON object with the caller's update type added to it. execute parses the
 * "gameList" request string into a JSON array, sets it as the data array of ApiUtil's common
 * parameters, and sends it with a CacheableRequest. toBundleWithUpdateType then merges
 * "updateType" into the reply and stores it as a string under "gameIdInfos".
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.json.RequestJson;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过包名获取游戏id信息。
 * 
 */
public class GameIdForPkg implements Operation {

	/**
	 * These three values are the update types a caller can pass through the "updateType" request
	 * key. They come back unchanged in the reply object.
	 */
	public static int updateTypeNone = 0;
	public static int updateTypeSilent = 1;
	public static int updateTypeForce = 2;

	public static String gameListKey = "gameList";
	public static String updateTypeParam = "updateType";
	public static String maxEffectiveTimeKey = "max_effective_time";
	public static String minEffectiveTimeKey = "min_effective_time";

	/**
	 * 3 × 24 × 60 × 60 × 1000 = 259,200,000, which is three days in milliseconds and fits in an
	 * int. The line below gives 86,400,000, one day.
	 */
	public static int maxEffectiveTime = (int) (3 * 24 * 60 * 60 * 1000);
	public static int minEffectiveTime = (int) (24 * 60 * 60 * 1000);

	public static String gameIdInfosKey = "gameIdInfos";
	public static String updateTypeKey = "updateType";

	@Override
	public Bundle execute(Context context, Request request) {

		String url = ApiUtil.buildUrl(context, "/api/game.basic.getGameIdForPkg");
		CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
		cacheableRequest.setAsync(true);
        cacheableRequest.setRemote(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
		try {
			// If "gameList" is not valid JSON array text, the exception is printed and the body is
			// sent without a data array.
			requestJson.setDataArray(new JSONArray(request.getString(gameListKey)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        cacheableRequest.setBody(requestJson.toString());
		ConnectionResult response = cacheableRequest.execute();
		Logger.debug(response.body);
		// The update type is read from the Request and put into the result, so the caller gets
		// back the value it sent.
		return toBundleWithUpdateType(response.body, request.getInt(updateTypeParam));
	}

	private Bundle toBundleWithUpdateType(String data, int updateType) {
		Bundle bundle = new Bundle();
		try {

			JSONObject tmpObj = new JSONObject(data);
			// put overwrites any "updateType" the server already returned in the object.
			tmpObj.put(updateTypeKey, updateType);
			bundle.putString(gameIdInfosKey, tmpObj.toString());
		} catch (JSONException e) {
			// If the reply is not a JSON object, the returned bundle has no "gameIdInfos" entry at
			// all.
			e.printStackTrace();
		}

		return bundle;
	}
}
