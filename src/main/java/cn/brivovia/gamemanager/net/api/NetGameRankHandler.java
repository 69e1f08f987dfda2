/*
 * Posts a single aliased getGameList sub-request to "/combine" through a cached, gzip-enabled
 * CacheableRequest and returns its result as JSON strings in a Bundle. execute builds the common
 * envelope with a one-element data array, sends it, and passes the body to
 * parseNetGameRankResponse. With only one alias, the call succeeds only when both the outer reply
 * and that alias's sub-response succeed.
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
 * 网游排行
 */
public class NetGameRankHandler implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws DataException {
		String url = RequestUtils.buildUrlFor("/combine");

		CacheableRequest cacheRequest = new CacheableRequest(context, url,
				request);
		cacheRequest.setCacheEnabled(true);
		cacheRequest.setGzipEnabled(true);

		// The common envelope carries the one-element array built below as its data.
		RequestJson requestJson = RequestUtils.getCommonParams(context);
		JSONArray jsonArrayData = new JSONArray();

		try {
			JSONObject params = null;
			JSONObject page = null;

			// 网游排行图标数据
			params = new JSONObject();
			params.put("type", 104);
			params.put("hasAdm", true);
			// Called with 1, 6, and combined with type 104 and hasAdm true.
			page = RequestUtils.buildPageParams(1, 6, "");
			// The alias "netGameRankIcons" must match the key read back in
			// parseNetGameRankResponse.
			jsonArrayData.put(RequestUtils.buildServiceRequest("netGameRankIcons",
					"op.ad.adm.getGameList", params, page));

			requestJson.setDataArray(jsonArrayData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.debug(requestJson.toString());
		// The posted body is the same string that was logged.
		cacheRequest.setPostData(requestJson.toString());

		cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult response = cacheRequest.execute();
		Logger.debug(response.body);

		return parseNetGameRankResponse(response.body);
	}

	private Bundle parseNetGameRankResponse(String responseJson) throws DataException {
		Bundle bundle = new Bundle();

		ApiResponse<JSONObject> response = new ApiResponse<JSONObject>(
				responseJson);
		// The outer reply is checked first, and its data object is read only when it succeeded.
		if (!response.isSuccess()) {
			throw new DataException();
		}
		JSONObject data = response.getData();

		try {
			JSONObject itemObject = null;
			ApiResponse itemSubResponse = null;
			// With one alias, this flag simply records whether that sub-response succeeded.
			boolean parseSuccess = false;

			// 网游图标数据
			itemObject = data.has("netGameRankIcons") ? data
					.getJSONObject("netGameRankIcons") : null;
			if (null != itemObject) {
				// The alias object is parsed as its own ApiResponse with array data, giving it a
				// separate success flag and optional page.
				itemSubResponse = new ApiResponse<JSONArray>(
						itemObject.toString());
				if (itemSubResponse.isSuccess()) {
					parseSuccess = true;
					// Stored as a string, so the Bundle's reader parses the JSON again.
					bundle.putString("netGameRankIconsData", itemSubResponse
							.getData().toString());
					// The page entry appears only when the sub-response carries one.
					if (null != itemSubResponse.getPage()) {
						bundle.putString("netGameRankIconsPage", itemSubResponse
								.getPage().toString());
					}
					Logger.debug("netGameRankIcons");
				}
			}

			// A missing or unsuccessful "netGameRankIcons" entry ends here, and because only
			// JSONException is caught, the DataException reaches the caller.
			if (!parseSuccess) {
				throw new DataException();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

}
