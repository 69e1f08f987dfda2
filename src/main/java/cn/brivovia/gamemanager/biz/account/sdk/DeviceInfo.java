/*
 * Gathers device details: static strings fixed when the class loads, and getters that query
 * telephony and Wi-Fi services on each call. The IMEI, IMSI, operator and MAC getters turn a null
 * value or any exception into an empty string.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.brivovia.gamemanager.biz.util.BusinessUtil;

import cn.brivovia.gamemanager.biz.account.util.AccountLogger;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

public final class DeviceInfo {
	
	public static String appVersion = "";

	/**
	 * Device Token
	 */
	public static String deviceToken = AccountLogger.getDeviceToken(SessionState.appContext);
	
	/**
	 * "API Level-" + Build.VERSION.SDK + " - " +
	 * Build.MANUFACTURER + "-" + Build.VERSION.RELEASE
	 */
	public final static String deviceInfo = "API Level-" + Build.VERSION.SDK
			+ " - " + Build.MANUFACTURER + "-" + Build.VERSION.RELEASE;
	
	/**
	 * Build.MODEL 
	 */
	public final static String deviceModel = Build.MODEL;

	/**
	 * The app's own device identifier (the session uuid).
	 */
	public static String getDeviceId(Context context) {
		return BusinessUtil.getSessionId(context);
	}

	/**
	 * The phone's IMEI, "" when the system does not give it.
	 */
	public static String getImei(Context context) {
		try {
			// A missing phone-state permission throws SecurityException here, and the catch turns
			// it into an empty string.
			String imei = getTelephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			String imsi = getTelephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The network operator code (MCC+MNC), "" if none.
	 */
	public static String getMobileOperator(Context context) {
		try {
			String op = getTelephony(context).getNetworkOperator();
			return op == null ? "" : op;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			// The application context is used for the Wi-Fi service. No connection info or no MAC
			// gives an empty string.
			WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Can return null; callers rely on their catch blocks for that case.
	 */
	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
