/*
 * Builds one POST to the "/combine" URL that carries two sub-requests, each tagged with an alias,
 * sends it through a CacheableRequest with caching and gzip on, and turns the reply into a Bundle.
 * execute assembles and sends the request, then passes the raw body to parseHeadlinesResponse,
 * which looks up each alias in the reply's data object and stores the matching sub-result as a
 * JSON string. The call ends in DataException when the outer reply is unsuccessful or neither
 * sub-result succeeds.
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
 * 今日热点
 */
public class HeadlinesHandler implements Operation {

	/**
	 * The incoming Request is handed to CacheableRequest, and the Bundle built from the reply is
	 * this operation's result.
	 */
	@Override
	public Bundle execute(Context context, Request request) throws DataException {
		String url = RequestUtils.buildUrlFor("/combine");

		CacheableRequest cacheRequest = new CacheableRequest(context, url,
				request);
		cacheRequest.setCacheEnabled(true);
		cacheRequest.setGzipEnabled(true);

		// The common parameters become the envelope of the post, and the two sub-requests are
		// attached to it as its data array.
		RequestJson requestJson = RequestUtils.getCommonParams(context);
		JSONArray jsonArrayData = new JSONArray();

		try {
			JSONObject params = null;
			JSONObject page = null;

			// 新闻热点数据
			params = new JSONObject();
			params.put("type", 101);
			// The alias "headlinesPics" is the key under which parseHeadlinesResponse later finds
			// this entry's result, so the two strings must change together.
			page = RequestUtils.buildPageParams(1, 1, "");
			jsonArrayData.put(RequestUtils.buildServiceRequest("headlinesPics",
					"op.ad.adm.getTextPicList", params, page));

			// 新闻热话题数据
			params = new JSONObject();
			params.put("type", 102);
			// Same service name and page builder as the first entry, but called with 1, 3 and type
			// 102, so the two entries differ only in their parameters and alias.
			page = RequestUtils.buildPageParams(1, 3, "");
			jsonArrayData.put(RequestUtils.buildServiceRequest("headlinesWords",
					"op.ad.adm.getTextPicList", params, page));

			// Attached only after both entries are built, so the post carries them together in
			// that order.
			requestJson.setDataArray(jsonArrayData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.debug(requestJson.toString());
		// The same serialized string that is logged is the one posted.
		cacheRequest.setPostData(requestJson.toString());

		cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult response = cacheRequest.execute();
		Logger.debug(response.body);
		
		// Only the body is passed on, and success is decided by parsing it.
		return parseHeadlinesResponse(response.body);
	}
	
	
	private Bundle parseHeadlinesResponse(String responseJson) throws DataException {
		Bundle bundle = new Bundle();
		
		ApiResponse<JSONObject> response = new ApiResponse<JSONObject>(responseJson);
		// An unsuccessful outer reply ends the call before any sub-result is read.
		if(!response.isSuccess()) {
			throw new DataException();
		}
		JSONObject data = response.getData();
		
		try {
			JSONObject itemObject = null;
			ApiResponse itemSubResponse = null;
			// Set by whichever sub-result succeeds, and one success is enough: a reply where only
			// headlinesPics succeeds still returns a Bundle holding just the two Pics keys.
			boolean parseSuccess = false;
			
			//新闻热点图片数据
			itemObject = data.has("headlinesPics") ? data.getJSONObject("headlinesPics") :  null;
			if(null != itemObject) {
				// Each alias's object is read again as its own ApiResponse with array data, so it
				// carries its own success flag and optional page.
				itemSubResponse = new ApiResponse<JSONArray>(itemObject.toString());
				if(itemSubResponse.isSuccess()) {
					parseSuccess = true;
					// Stored as a JSON string, so readers of the Bundle must parse it back.
					bundle.putString("headlinesPicsData", itemSubResponse.getData().toString());
					// The page key is added only when the sub-response carries a page.
					if(null != itemSubResponse.getPage()) {
						bundle.putString("headlinesPicsDataPage", itemSubResponse.getPage().toString());
					}
					Logger.debug("headlinesPicsData");
				}
			}
			
			//新闻热话题文字数据
			itemObject = data.has("headlinesWords") ? data.getJSONObject("headlinesWords") :  null;
			if(null != itemObject) {
				itemSubResponse = new ApiResponse<JSONArray>(itemObject.toString());
				if(itemSubResponse.isSuccess()) {
					parseSuccess = true;
					bundle.putString("headlinesWordsData", itemSubResponse.getData().toString());
					if(null != itemSubResponse.getPage()) {
						bundle.putString("headlinesWordsDataPage", itemSubResponse.getPage().toString());
					}
					Logger.debug("headlinesWordsData");
				}
			}
			
			// Thrown inside the try, but only JSONException is caught there, so this DataException
			// reaches the caller.
			if(!parseSuccess) {
				throw new DataException();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return bundle;
	}

}
