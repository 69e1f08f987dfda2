/*
 * AsyncTask that posts one search request and records the outcome as a status string in result.
 * The constructor sets status 1 and parses netParam. doInBackground performs the network call, and
 * onPostExecute replaces result with status 2 plus the data, or with status -1.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.os.AsyncTask;

import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class SearchTask extends AsyncTask<String, Void, JSONObject> {
	/** 搜索结果 */
	String result;
	private String url;
	private JSONObject netParam;

	public SearchTask(String turl, String netParam) {
		url = turl;

		try {
			// An unparsable netParam becomes an empty object. The later getJSONObject("data") then
			// throws, and the search ends with status -1.
			this.netParam = new JSONObject(netParam);

		} catch (JSONException e) {
			e.printStackTrace();
			this.netParam = new JSONObject();
		}

		// This pending status is what getSearchResult returns until onPostExecute runs.
		result = "{\"status\":1}";

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		// SearchBridge calls execute() with no arguments, so params is empty, and the request uses
		// the url and netParam fields instead.
		return requestSearch(params);
	}

	@Override
	protected void onPostExecute(JSONObject searchResult) {
		deliverResult(searchResult);
	}

	protected JSONObject requestSearch(String... params) {
		Logger.debug("JSInterface param " + params);
		BrivoViaClientApplication app = BrivoViaClientApplication.instance();
		JSONObject resultJson = null;
		try {
			// Both "data" and "page" must be JSON objects. If either is missing, resultJson stays
			// null.
			resultJson = NetClient.postJsonWithPage(
					netParam.getJSONObject("data"),
					netParam.getJSONObject("page"), app, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultJson;
	}

	protected void deliverResult(JSONObject searchResult) {
		String newResult;
		// A null response is recorded as status -1.
		if (null == searchResult) {
			newResult = "{\"status\":-1}";
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("result", searchResult);
				json.put("status", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			newResult = json.toString();
		}
		Logger.debug("JSInterface onPostExecute searchResult " + newResult);
		this.result = newResult;
	}
}
