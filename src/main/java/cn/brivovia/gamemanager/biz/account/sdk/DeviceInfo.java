package cn.brivovia.gamemanager.biz.account.sdk;

import android.os.Build;

import cn.brivovia.gamemanager.biz.account.util.AccountLogger;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

/**
 * Fields are filled once, when the class loads, so SessionState.appContext must already be set
 * before first use.
 */
public final class DeviceInfo {
	
	/**
	 * Empty until some caller assigns it.
	 */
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

}
