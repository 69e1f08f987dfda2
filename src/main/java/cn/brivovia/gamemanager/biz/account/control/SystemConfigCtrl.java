/*
 * Fetches the server's system config, applies it and caches it on disk so a later start can apply
 * it without the network. requestSystemConfig posts the request and, on success, hands the JSON to
 * parseSystemConfig, which starts a background write and then applies the client config, security
 * key, switch flags and session id. syncState together with configLock and pendingCallback lets
 * waitSystemConfig block until a request on AsyncSystemConfigThread finishes.
 * loadLocalSystemConfig reads the cached file only while its MD5 equals the one saved after
 * writing, and otherwise uses the bundled asset.
 */
package cn.brivovia.gamemanager.biz.account.control;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.model.LoginCallback;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.config.PackParamIni;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.http.SdkHttpWorker;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.core.http.ServerUrls;
import cn.brivovia.gamemanager.biz.account.request.data.SystemConfigData;
import cn.brivovia.gamemanager.biz.account.sdk.AppState;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.sdk.SdkConfig;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.StreamUtils;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.HashUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.SecurityCtrl;

public class SystemConfigCtrl {
	private static int syncState = 0;// 0 空闲；1 正在系统配置，2 系统配置完成
	static Object configLock = new Object();// thread wait object
	static LoginCallback pendingCallback = null;// 异步提交时挂起回调
	/**
	 * Computed once in the static block, so SessionState.appContext must be non-null before this
	 * class is first used.
	 */
	static final String configFilePath;

	static {
		configFilePath = SessionState.appContext.getFilesDir().getAbsolutePath() + File.separator + "uc_systemConfig.json";
	}

	/**
	 * Asset path of the bundled fallback config, read when the cached file is missing or its MD5
	 * differs.
	 */
	private static final String configRelativePath = "ucgamesdk" + File.separator + "config" + File.separator + "uc_systemConfig.json";

	private static boolean isSystemConfigRequesting() {
		return syncState == 1;
	}

	/**
	 * 请求成功获得了si
	 */
	public static synchronized boolean waitSystemConfig() {

		// A stored session id means a config has already succeeded, so no request is made.
		if (SdkPreference.hasSessionId()) {
			return true;
		} else {
			AccountLog.debug("SystemConfigCtrl", "waitSystemConfigResult", "尚未获得si");
		}

		if (isSystemConfigRequesting()) {
			try {
				AccountLog.debug("SystemConfigCtrl", "waitSystemConfigResult", "SystemConfig 请求正在进行中");
				// A fresh lock and waiter are installed before waiting, so the async thread's
				// callback notifies this same object.
				configLock = new Object();
				pendingCallback = new SystemConfigWaiter();

				synchronized (configLock) {
					// Re-checked under the lock so the thread does not wait once the request has
					// already left state 1.
					if (isSystemConfigRequesting()) {
						configLock.wait();
					}
				}

				if (!SdkPreference.hasSessionId()) {
					AccountLog.warn("SystemConfigCtrl", "waitSystemConfigResult", "没有拿到 si 则重试，解决第一次请求失败再重试一次的问题");
					requestSystemConfig();
				}
			} catch (Exception e) {
				e.printStackTrace();
				AccountLog.error("SystemConfigCtrl", "waitSystemConfigResult", e.getMessage());
			}
		} else {
			AccountLog.debug("SystemConfigCtrl", "waitSystemConfigResult", "没有正在进行的 SystemConfig 请求");
			// No request is in flight, so one runs synchronously on this thread.
			requestSystemConfig();
		}

		boolean isExistSi = SdkPreference.hasSessionId();

		AccountLog.debug("SystemConfigCtrl", "waitSystemConfigResult", "已完成 SystemConfig 请求, isExistSi=" + isExistSi);

		return isExistSi;
	}

	public static void startAsyncSystemConfig() {
		AsyncSystemConfigThread requestThread = new AsyncSystemConfigThread("asyncSystemConfigThread");
		requestThread.start();
	}

	public static synchronized void requestSystemConfig() {
		// The state becomes 2 whether or not the response succeeded, so callers judge success by
		// hasSessionId, not by syncState.
		syncState = 1;

		SystemConfigData data = new SystemConfigData();
		data.setDebug(SessionState.debug);

		// The changed-pack flag goes out with the request, and its MD5 is saved only after
		// success, so a failed request resends it next time.
		boolean packChanged = PackParamIni.isPackFileModified(SystemUtil.getContext());
		SdkResponse response = SdkHttpWorker.sendWithExtra(
				ServerUrls.getBaseUrl(),
				"config.systemConfig", data, packChanged, AppState.serverUrl);

		// On failure nothing is applied and the previous config stays in effect.
		if (response.isSuccess()) {
			if (packChanged) {
				PackParamIni.savePackFileMd5();
			}
			parseSystemConfig(response);
		}

		syncState = 2;
	}

	private static void parseSystemConfig(SdkResponse response) {
		try {
			// A data value that is not a JSON object throws ClassCastException, which is caught
			// and logged below.
			JSONObject configObj = (JSONObject) response.getData();

			writeToLocalFile(configObj);// 异步写入本地文件

			applySystemConfig(configObj);
		} catch (Exception e) {
			e.printStackTrace();
			AccountLog.error("SystemConfigCtrl", "parseSystemConfig", "数据解析错误");
		}
	}

	private static void applySystemConfig(JSONObject configObj) {
		try {
			if (configObj == null) {
				AccountLog.error("SystemConfigCtrl", "setSystemConfig", "systemConfig 返回的data为null");
				return;
			}

			// Config may come wrapped under clientConfig or flat. optJSONObject gives null for a
			// non-object value, and the has() call on it in parseClientConfig then throws
			// NullPointerException, caught below.
			JSONObject clietnObj = configObj;
			if (configObj.has("clientConfig")) {
				clietnObj = configObj.optJSONObject("clientConfig");
			}

			parseClientConfig(clietnObj);

			// The session id is read from the top-level object, not from clientConfig.
			saveSiFromConfig(configObj);
		} catch (Exception e) {
			// Any failure logs the whole config; if it came before saveSiFromConfig, the session
			// id is not saved.
			AccountLog.error("SystemConfigCtrl", "setSystemConfig", configObj.toString());
		}
	}

	private static void parseClientConfig(JSONObject configObj) throws JSONException {
		SdkConfig.setConfig(configObj);

		// A non-empty securityKey is stored and then loaded. An empty one is only logged, and a
		// missing key calls updateKey instead.
		if (configObj.has("securityKey")) {
			String securityToken = configObj.optString("securityKey", "");
			if (!TextUtils.isEmpty(securityToken)) {
				SecurityCtrl.storeKey(securityToken);
				SecurityCtrl.loadKey();
			} else {
				AccountLog.error("SystemConfigCtrl", "parseClientConfig", "密钥未下发");
			}
		} else {
			AccountLog.error("SystemConfigCtrl", "parseClientConfig", "密钥未下发");
			SecurityCtrl.updateKey();
		}

		// A JSONException from the switch list propagates to applySystemConfig, which skips saving
		// the session id.
		parseSwitchConfig(configObj);
	}

	private static void parseSwitchConfig(JSONObject configObj) throws JSONException {
		if (configObj.has("switch")) {
			// Expected shape is an array of objects mapping flag names to 0 or 1, e.g.
			// [{"a":1},{"b":0}] sets a on and b off; a non-object element throws
			// ClassCastException.
			JSONArray switchArray = configObj.getJSONArray("switch");
			for (int i = 0; i < switchArray.length(); ++i) {
				JSONObject switchObj = (JSONObject) switchArray.get(i);
				Iterator<?> switchKeyItr = switchObj.keys();
				while (switchKeyItr.hasNext()) {
					String item = (String) switchKeyItr.next();
					if (StringUtils.isEmpty(item)) {
						continue;
					}

					// Values that are not numbers read as 0, and any number other than 0 or 1,
					// e.g. 2, turns the flag off and is logged.
					int flag = switchObj.optInt(item, 0);
					if (flag == 0 || flag == 1) {
						FlagStore.setFlag(item, flag == 0 ? false : true);
					} else {
						FlagStore.setFlag(item, false);
						AccountLog.error("SystemConfigCtrl", "parseSwitchConfig", item + " = " + flag);
					}
				}
			}
		}
	}

	private static void saveSiFromConfig(JSONObject configObj) {
		// An existing session id is never overwritten by a later config.
		if (!SdkPreference.hasSessionId()) {
			String si = configObj.optString("si", "");
			if (StringUtils.isNotEmpty(si)) {
				SdkPreference.setSessionId(si);
			}
		}
	}

	public static void loadLocalSystemConfig() {
		JSONObject configObj = readLocalFile();
		if (configObj != null) {
			applySystemConfig(configObj);

		} else {
			// Records that neither the cached file nor the bundled asset could be read and parsed.
			SessionState.hasLocalConfig = false;
		}
	}

	private static JSONObject readLocalFile() {
		JSONObject configObj = null;
		InputStream in = null;
		try {
			if (isFileModified()) {// 本地文件不存在或已变更，读取内置配置
				in = SystemUtil.openAsset(configRelativePath);
			} else {// 本地存取的文件
				in = new FileInputStream(new File(configFilePath));
			}

			// When no stream was opened, configObj stays null and the caller treats it as having
			// no local config.
			if (in != null) {
				byte[] configBytes = StreamUtils.readAllBytes(in);
				String configString = HashUtils.decodeMsg(configBytes);
				configObj = new JSONObject(configString);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();

				} catch (IOException e) {
					AccountLog.warn("SystemConfigCtrl", "readLocalFile", "关闭文件流时出现异常");
				}
			}
		}

		return configObj;
	}

	private static boolean isFileModified() {
		// Defaults to modified, so a missing file falls back to the bundled asset.
		boolean result = true;
		FileInputStream fis = null;

		try {
			File file = new File(configFilePath);
			if (file.exists()) {
				fis = new FileInputStream(file);
				String fileMd5 = HashUtils.md5Stream(fis);
				String savedMd5 = SdkPreference.getSystemConfigFileMd5();
				// The saved MD5 is written by WriteConfigThread after each write, so any change to
				// the file since then makes this false.
				if (StringUtils.equals(fileMd5, savedMd5)) {
					result = false;
				} else {
					result = true;
				}
			}
		} catch (FileNotFoundException e) {
			AccountLog.debug("SystemConfigCtrl", "isFileModified", configFilePath + "文件不存在");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					AccountLog.warn("SystemConfigCtrl", "isFileModified", "关闭文件流时出现异常");
				}
			}
		}

		return result;
	}

	public static void writeToLocalFile(JSONObject configObj) {
		// Returns at once, and each call starts its own thread to write the file and its MD5.
		WriteConfigThread writeThread = new WriteConfigThread("writeToLocalFile", configObj);
		writeThread.start();
	}
}
