/*
 * Builds the client block sent with every account request and serializes it to JSON under the
 * short keys ex, fr, os, si and ve. The constructor and init fill the device, account and
 * app-version fields from shared utilities. The ex value is set only when updateExtraParams runs,
 * and RequestParams calls it just before each serialization, so ex reflects the device state at
 * send time. buildExtraParams joins device, network, screen and orientation values into one
 * pipe-delimited key:value string.
 */
package cn.brivovia.gamemanager.biz.account.core.http;

import android.content.Context;

import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.config.PackParamIni;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.util.AccountLogger;
import cn.brivovia.gamemanager.biz.account.sdk.DeviceInfo;
import cn.brivovia.gamemanager.biz.account.util.ScreenUtils;
import cn.brivovia.gamemanager.biz.account.a.h.net.NetworkType;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ClientParams {
	private String from;
	private String os;
	private String version;
	private String serialId;
	private String extra;

	public ClientParams(String channelName) {
		init(channelName);
	}

	/**
	 * Re-reads every field except extra, so calling this on an existing instance refreshes
	 * identity and version but keeps the last extra string; os is fixed to android.
	 */
	public void init(String channelName) {
		this.serialId = AccountUtils.getAccountInfo();
		this.from = DeviceInfo.deviceInfo;
		this.os = "android";

		this.version = AccountLogger.getAppVersion(SessionState.appContext);
	}

	/**
	 * Builds the same object as toJsonObject and returns its text. All five keys are always
	 * emitted, with an empty string for a null field, so the server sees one shape; if a put
	 * fails, the keys added so far are returned.
	 */
	public String toString() {
		JSONObject clientObj = new JSONObject();
		try {
			if (this.extra != null) {
				clientObj.put("ex", this.extra);
			} else {
				clientObj.put("ex", "");
			}
			if (this.from != null) {
				clientObj.put("fr", this.from);
			} else {
				clientObj.put("fr", "");
			}
			if (this.os != null) {
				clientObj.put("os", this.os);
			} else {
				clientObj.put("os", "");
			}
			if (this.serialId != null) {
				clientObj.put("si", this.serialId);
			} else {
				clientObj.put("si", "");
			}
			if (this.version != null) {
				clientObj.put("ve", this.version);
			} else {
				clientObj.put("ve", "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AccountLog.error("ClientParams", "toString", ex.getMessage());
		}
		return clientObj.toString();
	}

	/**
	 * Always returns true, so RequestParams re-inits the shared instance instead of replacing it.
	 */
	public boolean isValid() {
		return true;
	}

	public JSONObject toJsonObject() {
		JSONObject clientObj = new JSONObject();
		try {
			if (this.extra != null) {
				clientObj.put("ex", this.extra);
			} else {
				clientObj.put("ex", "");
			}
			if (this.from != null) {
				clientObj.put("fr", this.from);
			} else {
				clientObj.put("fr", "");
			}
			if (this.os != null) {
				clientObj.put("os", this.os);
			} else {
				clientObj.put("os", "");
			}
			if (this.serialId != null) {
				clientObj.put("si", this.serialId);
			} else {
				clientObj.put("si", "");
			}
			if (this.version != null) {
				clientObj.put("ve", this.version);
			} else {
				clientObj.put("ve", "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AccountLog.warn("ClientParams", "toJsonObject", "", ex);
		}
		return clientObj;
	}

	/**
	 * If building fails, for example when a pack parameter is not a String, the exception is
	 * logged and extra keeps its previous value.
	 */
	public void updateExtraParams(boolean newGen) {
		try {
			this.extra = buildExtraParams(newGen);
		} catch (Exception e) {
			e.printStackTrace();
			AccountLog.error("ClientParams", "genExParas", "生成扩展参数异常 " + e.getMessage());
		}
	}

	/**
	 * Needs SystemUtil to hold a context. The result starts with imei, imsi and model, then net,
	 * mobi, resX, resY, mac, orient and uuid; with a 1080 by 1920 screen the middle reads
	 * |resX:1080|resY:1920|.
	 */
	public static String buildExtraParams(boolean newGen) {
		Context appContext = SystemUtil.getContext();

		String imei = DeviceInfo.getImei(appContext);
		String imsi = DeviceInfo.getImsi(appContext);
		String mobiAddr = DeviceInfo.getMobileOperator(appContext);
		String res = DeviceInfo.deviceModel + "|net:{net}" + "|mobi:" + mobiAddr
				+ "|resX:" + ScreenUtils.getScreenWidth() + "|resY:"
				+ ScreenUtils.getScreenHeight() + "|mac:"
				+ DeviceInfo.getMacAddress(appContext) + "|orient:{orient}"
				+ "|uuid:" + AccountUtils.getDeviceId();

		// Puts the SIM and device identifiers in front, ahead of the model segment built above.
		res = "imei:" + imei + "|imsi:" + imsi + "|model:" + res;

		String netType = NetworkType.getNetworkType(appContext);
		String orientType = SdkPreference.getOrientation();
		netType = netType == null ? "" : netType;
		orientType = orientType == null ? "" : orientType;

		// The placeholders are filled only after a null network or orientation value has become an
		// empty string, so a missing value yields net: or orient: with nothing after the colon,
		// not the word null.
		res = res.replace("{net}", netType);
		res = res.replace("{orient}", orientType);

		StringBuffer extra = new StringBuffer();
		extra.append(res);
		// Only when newGen is set, each pack parameter whose key starts with ex_ is appended as
		// |key:value in the map's iteration order; keys and values must be Strings.
		if (newGen) {
			Map params = PackParamIni.getPackParamsWithKeyPrefix("ex_");
			for (Map.Entry en : (Set<Map.Entry>) params.entrySet()) {
				extra.append("|" + (String) en.getKey());
				extra.append(":").append((String) en.getValue());
			}
		}
		return extra.toString();
	}
}
