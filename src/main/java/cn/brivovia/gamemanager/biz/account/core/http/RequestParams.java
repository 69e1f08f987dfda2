/*
 * Builds the JSON body of an account request: a millisecond id, the caller's data and the client
 * block. One ClientParams is shared by every RequestParams through a static field. Each
 * constructor creates or re-inits it, and toString regenerates its extra string before embedding
 * it.
 */
package cn.brivovia.gamemanager.biz.account.core.http;

import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
	private static ClientParams clientParams;
	private JSONObject data;
	private String service;
	private long timestamp;
	/**
	 * Passed to updateExtraParams, where true adds the ex_ pack parameters; the two-argument
	 * constructor leaves it false.
	 */
	private boolean extraEnabled;

	public RequestParams(String service, String channelName) {
		this.extraEnabled = false;
		if (clientParams == null) {
			clientParams = new ClientParams(channelName);
		} else if (!clientParams.isValid()) {
			clientParams = new ClientParams(channelName);
		} else {
			clientParams.init(channelName);
		}
		this.service = service;
	}

	public RequestParams(String service, boolean newGen, String channelName) {
		this.extraEnabled = newGen;

		if (clientParams == null) {
			clientParams = new ClientParams(channelName);
		} else if (!clientParams.isValid()) {
			clientParams = new ClientParams(channelName);
		} else {
			clientParams.init(channelName);
		}
		this.service = service;
	}

	/**
	 * A null source leaves any earlier data in place.
	 */
	public void setData(JsonSource json) {
		if (json != null)
			this.data = json.toJson();
	}

	/**
	 * On malformed text the raw string is logged and data keeps its previous value, so if nothing
	 * was set before, data goes out as an empty string.
	 */
	public void setDataJsonStr(String jsonStr) {
		try {
			this.data = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
			AccountLog.error("RequestParams", "setDataJsonStr", jsonStr);
		}
	}

	/**
	 * The id is taken fresh on each call, so serializing twice gives two different ids. Holding
	 * the class lock across updateExtraParams and toJsonObject stops another request from
	 * rewriting the shared extra between those two steps.
	 */
	public String toString() {
		JSONObject jobj = new JSONObject();
		try {
			this.timestamp = System.currentTimeMillis();
			jobj.put("id", this.timestamp);
			if (this.data != null)
				jobj.put("data", this.data);
			else {
				jobj.put("data", "");
			}
			synchronized (RequestParams.class) {
				if (clientParams != null)
					clientParams.updateExtraParams(this.extraEnabled);
				if (clientParams != null)
					jobj.put("client", clientParams.toJsonObject());
				else
					jobj.put("client", "");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			AccountLog.error("RequestParams", "toString", ex.getMessage());
		}
		return jobj.toString();
	}
}
