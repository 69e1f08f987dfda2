/*
 * Sends one combined POST to "/combine" with two aliased sub-requests, one to getTextPicList and
 * one to getGameList, and returns their results as JSON strings in a Bundle. The flow matches the
 * other combine handlers: execute builds the common envelope, attaches the sub-request array,
 * posts it through a cached, gzip-enabled CacheableRequest, and hands the body to
 * parseHotGameResponse. The call succeeds when the outer reply succeeds and at least one of the
 * two aliases comes back successful.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.b.DataException;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;
import cn.brivovia.gamemanager.module.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门受欢迎游戏
 */
public class HotGameHandler implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws DataException {
		String url = RequestUtils.buildUrlFor("/combine");

		CacheableRequest cacheRequest = new CacheableRequest(context, url,
				request);
		cacheRequest.setCacheEnabled(true);
		cacheRequest.setGzipEnabled(true);

		// The envelope from getCommonParams receives the sub-request array below as its data.
		RequestJson requestJson = RequestUtils.getCommonParams(context);

		JSONArray jsonArrayData = new JSONArray();

		try {
			JSONObject params = null;
			JSONObject page = null;

			// 热门受欢迎游戏图片数据
			params = new JSONObject();
			params.put("type", 103);
			// The alias "hotGamePics" must match the key read in parseHotGameResponse.
			page = RequestUtils.buildPageParams(1, 1, "");
			jsonArrayData.put(RequestUtils.buildServiceRequest("hotGamePics",
					"op.ad.adm.getTextPicList", params, page));

			// 热门受欢迎游戏图标数据
			params = new JSONObject();
			params.put("type", 101);
			// Only this entry sends hasAdm, and it calls a different service name from the first
			// entry.
			params.put("hasAdm", true);
			page = RequestUtils.buildPageParams(1, 4, "");
			// Built with 1, 4 rather than the 1, 1 of the first entry; its result is read back
			// under "hotGameIcons".
			jsonArrayData.put(RequestUtils.buildServiceRequest("hotGameIcons",
					"op.ad.adm.getGameList", params, page));
			
			requestJson.setDataArray(jsonArrayData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.debug(requestJson.toString());
		// The post body is the whole envelope, including both sub-requests.
		cacheRequest.setPostData(requestJson.toString());

		cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult response = cacheRequest.execute();
		Logger.debug(response.body);

		return parseHotGameResponse(response.body);
	}

	private Bundle parseHotGameResponse(String responseJson) throws DataException {
		Bundle bundle = new Bundle();

		ApiResponse<JSONObject> response = new ApiResponse<JSONObject>(
				responseJson);
		// A failed outer reply throws before either alias is examined.
		if (!response.isSuccess()) {
			throw new DataException();
		}
		JSONObject data = response.getData();

		try {
			JSONObject itemObject = null;
			ApiResponse itemSubResponse = null;
			// Becomes true when either alias succeeds, so a reply with only hotGameIcons still
			// yields a Bundle holding only the Icons keys.
			boolean parseSuccess = false;

			// 热门受欢迎游戏图片数据
			itemObject = data.has("hotGamePics") ? data
					.getJSONObject("hotGamePics") : null;
			if (null != itemObject) {
				// The alias object is re-read as a standalone ApiResponse so its own success flag
				// and page can be checked.
				itemSubResponse = new ApiResponse<JSONArray>(
						itemObject.toString());
				if (itemSubResponse.isSuccess()) {
					parseSuccess = true;
					bundle.putString("hotGamePicsData", itemSubResponse.getData()
							.toString());
					if (null != itemSubResponse.getPage()) {
						// The page keys here end in "Page", not "DataPage" as in the headlines
						// handler, so readers must use these exact names.
						bundle.putString("hotGamePicsPage",
								itemSubResponse.getPage().toString());
					}
					Logger.debug("hotGamePicsData");
				}
			}

			// 热门受欢迎游戏图标数据
			itemObject = data.has("hotGameIcons") ? data
					.getJSONObject("hotGameIcons") : null;
			if (null != itemObject) {
				itemSubResponse = new ApiResponse<JSONArray>(
						itemObject.toString());
				if (itemSubResponse.isSuccess()) {
					parseSuccess = true;
					bundle.putString("hotGameIconsData", itemSubResponse
							.getData().toString());
					if (null != itemSubResponse.getPage()) {
						bundle.putString("hotGameIconsPage", itemSubResponse
								.getPage().toString());
					}
					Logger.debug("hotGameIconsData");
				}
			}

			// Only JSONException is caught below, so this DataException propagates to the caller.
			if (!parseSuccess) {
				throw new DataException();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

}
