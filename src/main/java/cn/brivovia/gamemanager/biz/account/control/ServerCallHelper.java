/*
 * Makes a generic server call: takes url, service and data from the parameter object, adds the
 * current session sid to data, and posts it as JSON to AppState.serverUrl.
 */
package cn.brivovia.gamemanager.biz.account.control;

import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.sdk.AppState;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.http.SdkHttpWorker;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

/**
 * @description 调用服务器的一些方法的辅助类 
 */

public class ServerCallHelper {
	
	/**
	 * 
	 * @param paramObj url、service决定请求的服务地址, data为post的json串
	 * @return 服务器响应
	 */
	public static SdkResponse callSdkServer(JSONObject paramObj) {
		SdkResponse ret = null;
		try {
			String requestAction = paramObj.optString("url", null);

			String requestService = paramObj.optString("service");
			
			String requestData = null;
			JSONObject dataJson = paramObj.optJSONObject("data");
			// A missing or non-object data entry becomes an empty object, so the request still
			// carries the sid.
			if (dataJson == null) {
				dataJson = new JSONObject();
				AccountLog.warn("CommonCtrl", "callSdkServer", "paramObj 没有data传递");
			}
			// Any sid the caller put in data is replaced.
			dataJson.put("sid", SessionState.sid);
			requestData = dataJson.toString();
			
			ret = SdkHttpWorker.sendJson(requestAction, requestService, requestData, AppState.serverUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			AccountLog.error("CommonCtrl", "callSdkServer", e.getMessage());
			// A JSON error yields a failed response with an empty message instead of null.
			ret = SdkResponse.failed("");
		}
		return ret;
	}
}
