/*
 * Hands out one shared DAO of each of five types. Each DAO is created on the first call to its
 * getter and kept in a static field for the rest of the process. Field names differ from the DAO
 * types they hold, so go by the types.
 */
package cn.brivovia.gamemanager.biz.account.database;

import cn.brivovia.gamemanager.biz.account.sdk.db.ucid.UcidDbDao;
import cn.brivovia.gamemanager.biz.account.sync.store.AccountGameDao;
import cn.brivovia.gamemanager.biz.account.sync.store.AccountHistoryDao;
import cn.brivovia.gamemanager.biz.account.sync.store.GameUserDao;
import cn.brivovia.gamemanager.biz.account.sync.store.UcidHistoryDao;

/**
 * 单例提供
 */
public class SingletonProvider {

	private static UcidHistoryDao sdkConfig;
	private static AccountHistoryDao appState;
	private static AccountGameDao userStore;
	private static GameUserDao preferences;
	private static UcidDbDao deviceInfo;

	public static UcidHistoryDao getSdkConfig() {
		if (sdkConfig == null) {
			sdkConfig = new UcidHistoryDao();
		}
		return sdkConfig;
	}

	public static GameUserDao getPreferences() {
		if (preferences == null) {
			preferences = new GameUserDao();
		}
		return preferences;
	}

	public static UcidDbDao getDeviceInfo() {
		if (deviceInfo == null) {
			deviceInfo = new UcidDbDao();
		}
		return deviceInfo;
	}

	public static AccountHistoryDao getAppState() {
		if (appState == null) {
			appState = new AccountHistoryDao();
		}
		return appState;
	}

	public static AccountGameDao getUserStore() {
		if (userStore == null) {
			userStore = new AccountGameDao();
		}
		return userStore;
	}

}
