/*
 * Holds the outcome of an account request. It is built either directly from a code and message or
 * by parsing the server's JSON envelope with id, state and data. Parsing reads state.code, treats
 * 1 as success, and for code 11 or a registered listener sends notifications. With no reply or an
 * unparsable one, resolveFailCode picks a negative code, and each unsuccessful result is logged.
 */
package cn.brivovia.gamemanager.biz.account.core.http;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.a.h.net.NetworkType;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkResponse {
	private boolean success;
	private int code;
	private String message;
	private Object data;
	private JSONObject state;
	private String service;
	private long id;
	int updateFreq;
	private static UpdateFreqListener updateListener = null;

	public boolean hasValidCode() {
		// True for the success code 1 and any other positive code; the local failure codes -1, -3,
		// -4, -5 and -11 are all below 1.
		return this.code >= 1;
	}

	/**
	 * A null body takes the parsing constructor's no-reply branch, so the code comes from
	 * resolveFailCode.
	 */
	public static SdkResponse networkError(String service) {
		return new SdkResponse(service, null);
	}

	public static SdkResponse fromCode(int code, String msg) {
		return new SdkResponse(false, code, msg, null);
	}

	public static SdkResponse failed(String msg) {
		return new SdkResponse(false, -1, msg, null);
	}

	public SdkResponse(boolean success, int code, String msg, JSONObject dataObj) {
		this.success = success;
		this.code = code;
		this.message = msg;
		this.data = dataObj;
	}

	public SdkResponse(String service, String jsonString) {
		this.service = service;
		if (jsonString == null) {
			this.message = "网络异常";
			this.code = resolveFailCode();
			this.success = false;
			this.data = null;
		} else {
			try {
				JSONObject jobj = new JSONObject(jsonString);
				this.state = jobj.getJSONObject("state");
				this.code = this.state.getInt("code");
				// optInt gives 0 when updateFreq is absent.
				this.updateFreq = this.state.optInt("updateFreq");
				// Both notifications fire before msg, id and data are read, so a reply missing any
				// of those still triggers them and then drops into the parse-failure branch.
				if ((this.code == 11)
						&& (!"ucid.bind.verify".equals(service))
						&& (!"account.refreshLogin".equals(service))
						&& (!"system.sdklog".equals(service))
						&& (!"config.systemConfig".equals(service))
						&& (!"si.apply".equals(service))
						&& (!"ucid.game.gameData".equals(service))) {
					SessionState.mainHandler.post(new ResponseNotifier(this));
				}
				// The static listener is read once into a local and called on a new thread, never
				// on the caller's thread.
				UpdateFreqListener l = updateListener;
				if (l != null) {
					new Thread(new UpdateFreqNotifier(this, l)).start();
				}
				if (this.code == 1) {
					this.success = true;
				} else {
					this.success = false;
				}
				this.message = this.state.getString("msg");

				this.id = jobj.getLong("id");
				this.data = jobj.get("data");
			} catch (JSONException e) {
				// Keeps any state and updateFreq already read, but replaces the code, success and
				// message.
				this.data = null;
				this.message = "Json数据解析失败";
				this.code = resolveFailCode();
				this.success = false;
			}
		}
		if (!this.success)
			logFailCode(this.code);
	}

	private int resolveFailCode() {
		// No network gives -3; a config service or disabled checks give -5; anything else gives
		// -4.
		if (!NetworkType.isNetworkAvailable(SessionState.appContext))
			return -3;
		if ((isConfigService(this.service)) || (SessionState.checkDisabled)) {
			return -5;
		}
		return -4;
	}

	/**
	 * True when service is a leading part of either name, for example config or si.apply itself.
	 */
	private static boolean isConfigService(String service) {
		return ("config.systemConfig".startsWith(service))
				|| ("si.apply".startsWith(service));
	}

	public void logFailCode(int failCode) {
		switch (failCode) {
		case -5:
			AccountLog.debug("SdkResponse", "logFailCode", "没有响应");
			break;
		case -4:
			AccountLog.warn("SdkResponse", "logFailCode", "客户端没有初始化, 可能是服务器没有响应导致");
			break;
		case -3:
			AccountLog.warn("SdkResponse", "logFailCode", "没有网络");
			break;
		case 11:
			AccountLog.warn("SdkResponse", "logFailCode", this.message);
			break;
		default:
			AccountLog.warn("SdkResponse", "logFailCode", "失败的SdkServer响应, 错误码=" + failCode);
		}
	}

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public Object getData() {
		return this.data;
	}

	public JSONObject getDataObject() {
		// Throws ClassCastException when data is not a JSONObject, for example an array or a
		// string.
		return (JSONObject) this.data;
	}

	public JSONObject toJsonObject() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("success", this.success);
			// org.json drops a key put with a null value, so data and msg are left out, not
			// written as null, when unset.
			jobj.put("data", this.data);
			jobj.put("msg", this.message);
			jobj.put("code", this.code);
			if (this.state != null)
				jobj.put("state", this.state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	public String toJsonString() {
		return toJsonObject().toString();
	}
}
