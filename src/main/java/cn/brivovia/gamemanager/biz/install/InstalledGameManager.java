/*
 * Keeps an in-memory list and a per-package map of installed apps treated as games, and syncs them
 * with a server in request and reply rounds. uploadInstalledAppList sends the user-installed
 * packages. The 1301 reply saves them to PkgDao, rebuilds the list through
 * initInstalledGameInfoList, and asks for game ids through initPropertiesForInstalledGames. The
 * 1401 reply is merged into the JSON stored under pref_game_id_info and copied onto the
 * InstalledGameInfo objects. Other replies cache game info, gifts and upgradable apps in
 * preferences. The lock serializes the methods that take it, and static fields hold an upgrade
 * cache shared by all instances.
 */
package cn.brivovia.gamemanager.biz.install;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.model.db.PkgDao;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.net.api.CheckAppIsGame;
import cn.brivovia.gamemanager.net.api.GameIdForPkg;
import cn.brivovia.gamemanager.net.request.RequestFactory;
import cn.brivovia.gamemanager.system.receiver.BackProcessReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledGameManager implements cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener {

	BrivoViaClientApplication app;

	/**
	 * Holds the same InstalledGameInfo objects as installedGamesByPackage; add, remove and init
	 * keep the two in step.
	 */
	ArrayList installedGames = new ArrayList(0);
	private Map installedGamesByPackage = new HashMap(0);

	/**
	 * Zero means no upload pass has run yet, which lets the first call to uploadGameProperties
	 * through its throttle.
	 */
	private long lastPropertiesUploadTime = 0;

	/**
	 * These name timestamp entries stored inside the pref_game_id_info JSON, next to the package
	 * entries. The 1401 reply writes them and collectPendingGames compares them with the stored
	 * effective times.
	 */
	private String absentGidsUpdateTimeKey = "absent_gids_last_update_time";
	private String existingGidsUpdateTimeKey = "existing_gids_last_update_time";

	/**
	 * ExcludedPackagesLoader fills this asynchronously, so it can still be null right after
	 * construction. While it is null, isFilteredPackage excludes nothing by this set.
	 */
	Set excludedPackages;

	/**
	 * Set by the first runRepeatableTasks call and never cleared here, so LocalInfoRefreshTask is
	 * submitted at most once per instance.
	 */
	boolean repeatTasksStarted;

	private static final Object cacheLock = new Object();
	/**
	 * A check time of zero counts as stale, and upgradableApps stays null until a stored list is
	 * loaded.
	 */
	private static long upgradeCheckTime;
	private static JSONObject upgradableApps;
	final ReentrantLock lock = new ReentrantLock();

	/**
	 * True only when more than ten minutes have passed since the given time. Exactly 600000 ms
	 * later still counts as fresh; 600001 ms later counts as expired.
	 */
	private static boolean isCacheExpired(long currentTime) {
		long time = System.currentTimeMillis();
		if ((time - currentTime) > 10 * 60 * 1000) {
			return true;
		}
		return false;
	}

	public static boolean isUpgradeCacheStale() {
		return (upgradeCheckTime == 0) || isCacheExpired(upgradeCheckTime);
	}

	public InstalledGameManager() {
		app = BrivoViaClientApplication.instance();
		loadExcludedPackages();
	}

	/**
	 * Keeps packages that pass isFilteredPackage and are already known to PkgDao, restores their
	 * stored ids, then reports the full app list. A scan that finds no games leaves the previous
	 * list and map in place and sends no messages.
	 */
	public void initInstalledGameInfoList() {
		Logger.debug("start initInstalledGameInfoListAndMap");
		ArrayList packageInfos;
		Map packageMaps;
		PkgDao dao = app.getPkgDao(true);
		PackageManager pm = app.getPackageManager();
		List installedPackageInfos = pm.getInstalledPackages(0);
		int count = 0;
		if (installedPackageInfos != null)
			count = installedPackageInfos.size();
		packageInfos = new ArrayList(count);
		packageMaps = new HashMap(count);
		for (Iterator itr = installedPackageInfos.iterator(); itr.hasNext();) {
			PackageInfo pkgInfo = (PackageInfo) itr.next();
			if (isFilteredPackage(pkgInfo) && dao.hasPkg(pkgInfo.packageName)) {
				InstalledGameInfo info = new InstalledGameInfo(pkgInfo);

				packageInfos.add(info);
				packageMaps.put(pkgInfo.packageName, info);
			}

		}
		if (packageInfos.size() > 0) {
			// Clearing before reassigning also empties the old list object, so any code still
			// holding that reference sees it empty.
			installedGames.clear();
			installedGames = packageInfos;
			installedGamesByPackage = packageMaps;
			BackProcMessenger.sendList(MessageType.INSTALLED_GAMES_LOADED.ordinal(), installedGames);
			BackProcMessenger.sendParcelable(MessageType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), (Parcelable) null);
		}
		// Must come after the swap so the stored ids and names land on the new InstalledGameInfo
		// objects.
		loadGameIdInfo();
		reportInstalledApps(installedPackageInfos);
		Logger.debug("end initInstalledGameInfoListAndMap");
	}

	private void loadExcludedPackages() {
		TaskExecutor.execute(new ExcludedPackagesLoader(this));
	}

	/**
	 * Returns true for packages to keep. A kept package is not under the listed vendor prefixes or
	 * this app's own name, is not in excludedPackages, and lacks bit 1
	 * (ApplicationInfo.FLAG_SYSTEM) in its flags. For example, com.android.settings gives false,
	 * while a non-excluded package outside those prefixes with flags 0 gives true. A missing
	 * applicationInfo counts as non-system.
	 */
	private boolean isFilteredPackage(PackageInfo pkgInfo) {
		String packageName = pkgInfo.packageName;
		boolean notFilteredPkg = packageName.startsWith("com.google") || packageName.startsWith("com.android")
				|| packageName.startsWith("com.miui") || packageName.startsWith("com.samsung")
				|| packageName.startsWith("com.htc") || packageName.startsWith(app.getPackageName());
		boolean isExcludedPackage = excludedPackages == null ? false : excludedPackages.contains(packageName);
		boolean isSystemPackage = pkgInfo.applicationInfo == null ? false : ((pkgInfo.applicationInfo.flags & 1) == 1);
		return (!notFilteredPkg) && (!isExcludedPackage) && (!isSystemPackage);
	}

	/**
	 * A missing preference reads as "{}" and returns early before the closing log line. Any parse
	 * error is only logged.
	 */
	private void loadGameIdInfo() {
		Logger.debug("start initInstalledGameInfo");
		String jsonString;
		JSONObject gameIdInfoJsonObject;
		try {
			jsonString = app.getPreferences().getString("pref_game_id_info", "{}");
			gameIdInfoJsonObject = new JSONObject(jsonString);

			if (gameIdInfoJsonObject.length() <= 0)
				return;
			for (InstalledGameInfo info : (ArrayList<InstalledGameInfo>) installedGames) {
				if (gameIdInfoJsonObject.has(info.packageName)) {
					applyGameIdInfo(gameIdInfoJsonObject, info);
				}
			}
		} catch (Exception e) {
			Logger.exception(e);
		}
		Logger.debug("end initInstalledGameInfo");
	}

	/**
	 * Only keys present in the entry overwrite fields; missing keys leave earlier values. A
	 * game_id held as a string is parsed by getInt, and a non-numeric one throws JSONException to
	 * the caller.
	 */
	private void applyGameIdInfo(JSONObject gameIdInfoJsonObject, InstalledGameInfo info) throws JSONException {
		JSONObject gameInfo = gameIdInfoJsonObject.getJSONObject(info.packageName);
		if (gameInfo.has("game_id")) {
			info.gameId = gameInfo.getInt("game_id");
		}
		if (gameInfo.has("game_name")) {
			info.label = gameInfo.getString("game_name");
		}

	}

	/**
	 * Both preferences default to 0, so the first call always sends. For example, a last update at
	 * 1000 with an effective time of 3600000 and a current time of 2000000 gives 1999000, below
	 * the limit, so nothing is sent. The 1301 reply or error resets both values.
	 */
	final void uploadInstalledAppList() {
		Logger.debug(">>>> start filterGamesFromInstalledApps");
		long currTime = System.currentTimeMillis();
		SharedPreferences prefs = app.getPreferences();
		long lastFilterTime = prefs.getLong("pref_pkginfo_last_update_time", 0L);
		long database_effective_time = prefs.getLong("pref_key_pkgs_database_effective_time", 0L);

		if ((currTime - lastFilterTime) >= database_effective_time) {
			List<PackageInfo> pkgInfo;
			JSONArray appInfos = new JSONArray();
			JSONObject appInfo;
			PackageManager pm = app.getPackageManager();
			try {
				pkgInfo = pm.getInstalledPackages(0);

			} catch (Exception e) {
				pkgInfo = null;
				Logger.exception(e);
			}

			if (pkgInfo != null) {
				for (PackageInfo info : pkgInfo) {
					if (isFilteredPackage(info)) {
						appInfo = new JSONObject();
						try {
							appInfo.put("packageName", info.packageName);
							appInfo.put("appName", info.applicationInfo.loadLabel(pm).toString());
							appInfos.put(appInfo);
						} catch (JSONException e) {
							Logger.exception(e);
						}
					}
				}
			}
			// With nothing to send, the last-update time is left unchanged, so the next call
			// checks again.
			if (appInfos.length() > 0) {
				// 发送请求至服务器
				Request request = RequestFactory.createAppInfoRequest(appInfos.toString());
				app.getRequestManager().execute(request, this);
			}
		}
		Logger.debug(">>>> end filterGamesFromInstalledApps");
	}

	/**
	 * Skips this app and any package whose label lookup throws, then saves and reports the line
	 * only when it differs from the saved one.
	 */
	private void reportInstalledApps(List installedApps) {
		Logger.debug("start addStatForInstalledApps");
		PackageManager pm = app.getPackageManager();
		StringBuilder builder = new StringBuilder("applist`");
		String owner = app.getPackageName();
		for (Iterator itr = installedApps.iterator(); itr.hasNext();) {
			PackageInfo pkgInfo = (PackageInfo) itr.next();
			try {
				if ((pkgInfo != null) && (!owner.equals(pkgInfo.packageName))) {
					String name = pkgInfo.packageName;
					int version = pkgInfo.versionCode;
					CharSequence label = pm.getApplicationLabel(pkgInfo.applicationInfo);

					builder.append(label);
					builder.append('_');
					builder.append(name);
					builder.append('_');
					builder.append(version);
					builder.append('|');
				}
			} catch (Exception localException) {
			}
		}

		System.gc();
		// The trailing '|' becomes '`' and one more '`' is added. Apps A and B give
		// applist`LabelA_a_1|LabelB_b_2``, and no apps give applist```.
		int lastIndex = builder.lastIndexOf("|");
		if (lastIndex != -1) {
			builder.setCharAt(builder.length() - 1, '`');
			builder.append('`');
		} else {
			builder.append("``");
		}
		String appListStat = builder.toString();
		SharedPreferences prefs = app.getPreferences();
		String oldAppListInfo = prefs.getString("pref_applist", null);

		// Change is detected by comparing hash codes. With nothing saved yet, the line is always
		// stored and reported.
		if ((oldAppListInfo == null) || (oldAppListInfo.hashCode() != appListStat.hashCode())) {
			prefs.edit().putString("pref_applist", appListStat).commit();
			StatReporter.getInstance().countStat(appListStat);
		}

		Logger.debug("end addStatForInstalledApps");
	}

	/**
	 * Sends the games chosen by collectPendingGames as a paged request, tagged with the chosen
	 * update type that the 1401 reply reads back. An empty selection returns early, and the
	 * finally block still unlocks.
	 */
	private void initPropertiesForInstalledGames() {
		Logger.debug("start initPropertiesForInstalledGames");
		String jsonString;
		JSONObject gameIdInfoJsonObject;
		try {
			lock.lock();
			long currentTime = System.currentTimeMillis();
			jsonString = app.getPreferences().getString("pref_game_id_info", "{}");
			gameIdInfoJsonObject = new JSONObject(jsonString);

			JSONArray pendingParseGames = new JSONArray();

			int updateType = collectPendingGames(gameIdInfoJsonObject, pendingParseGames,
					absentGidsUpdateTimeKey, existingGidsUpdateTimeKey, currentTime);

			if (pendingParseGames.length() <= 0)
				return;

			Request request = RequestFactory.createPagedRequest(pendingParseGames.toString(), updateType);
			app.getRequestManager().execute(request, this);

		} catch (Exception e) {
			Logger.exception(e);
		}
		finally {
			lock.unlock();
		}
		Logger.debug("end initPropertiesForInstalledGames");
	}

	/**
	 * Receives the gamelist line from the 1401 handler with '_' after each id. Ids 12 and 34 give
	 * gamelist`12_34_, which becomes gamelist`12_34``, and no ids give gamelist```.
	 */
	private void reportInstalledGames(StringBuilder builder) {
		Logger.debug("start addStatForInstalledGames");

		int lastIndex = builder.lastIndexOf("_");
		if (lastIndex != -1) {
			builder.setCharAt(builder.length() - 1, '`');
			builder.append('`');
		} else {
			builder.append("``");
		}

		String gameListStat = builder.toString();
		SharedPreferences prefs = app.getPreferences();
		String oldAppListInfo = prefs.getString("pref_gamelist", null);

		if ((oldAppListInfo == null) || (oldAppListInfo.hashCode() != gameListStat.hashCode())) {
			prefs.edit().putString("pref_gamelist", gameListStat).commit();
			StatReporter.getInstance().countStat(gameListStat);
		}

		Logger.debug("end addStatForInstalledGames");
	}

	/**
	 * The 1401 handler calls this from its finally block, so the stamp and broadcast happen even
	 * when the reply fails to parse.
	 */
	private void notifyPushServiceStart() {
		app.getPreferences().edit().putLong("pre_key_client_start_up_last_time", new Date().getTime()).commit();
		Intent intent = new Intent();
		intent.setAction("cn.brivovia.gamemanager.notifications.push.start.service");
		app.sendBroadcast(intent);
	}

	/**
	 * Chooses one of three tiers. If the existing-ids stamp is missing or at least the stored max
	 * effective time old, every game is sent with updateTypeNone. Otherwise, if the absent-ids
	 * stamp is missing or at least the min effective time old, updateTypeSilent sends games with
	 * no entry or with game_id -1, skipping entries that lack game_id. Otherwise updateTypeForce
	 * sends only games with no entry. The effective-time keys must exist whenever a stamp does, or
	 * getLong throws.
	 */
	private int collectPendingGames(JSONObject gameIdInfoJsonObject,JSONArray pendingParseGames, String absentGidsUpdateTimeKey2, String existingGidsUpdateTimeKey2,
			long currentTime) throws JSONException {
		int updateType;
		if (!gameIdInfoJsonObject.has(existingGidsUpdateTimeKey2) || ((currentTime - gameIdInfoJsonObject.getLong(existingGidsUpdateTimeKey2)) >= gameIdInfoJsonObject
				.getLong(GameIdForPkg.maxEffectiveTimeKey))) {
			updateType = GameIdForPkg.updateTypeNone;
			for (InstalledGameInfo info : (ArrayList<InstalledGameInfo>) installedGames) {
				pendingParseGames.put(toPendingJson(info));
			}
		} else if (!gameIdInfoJsonObject.has(absentGidsUpdateTimeKey2) || ((currentTime - gameIdInfoJsonObject.getLong(absentGidsUpdateTimeKey2)) >= gameIdInfoJsonObject
				.getLong(GameIdForPkg.minEffectiveTimeKey))) {
			updateType = GameIdForPkg.updateTypeSilent;
			for (InstalledGameInfo info : (ArrayList<InstalledGameInfo>) installedGames) {
				if (gameIdInfoJsonObject.has(info.packageName)) {
					JSONObject gameInfo = gameIdInfoJsonObject.getJSONObject(info.packageName);
					boolean hasGameId = gameInfo.has("game_id");
					if (!hasGameId)
						continue;
					int id = gameInfo.getInt("game_id");
					if (id == -1) {
						pendingParseGames.put(toPendingJson(info));
					}
				} else {
					pendingParseGames.put(toPendingJson(info));
				}
			}
		} else {
			updateType = GameIdForPkg.updateTypeForce;
			for (InstalledGameInfo info : (ArrayList<InstalledGameInfo>) installedGames) {
				if (!gameIdInfoJsonObject.has(info.packageName))
					pendingParseGames.put(toPendingJson(info));

			}
		}
		return updateType;
	}

	/**
	 * If another thread holds the lock, the write is queued and waits, so a read right after this
	 * call may not see it yet. Only the stored JSON changes; the in-memory InstalledGameInfo is
	 * left as it is.
	 */
	public void saveGameId(String pkg, int gameId, String gameName) {
		try {
			JSONObject gameInfo = new JSONObject();
			gameInfo.put("game_id", gameId);
			gameInfo.put("game_name", gameName);

			if (lock.tryLock()) {
				try {
	                saveGameIdInfo(pkg, gameInfo);
	            } finally {
	            	lock.unlock();
	            }
			} else {
				TaskExecutor.execute(new GameIdInfoSaveTask(this, pkg, gameInfo));
			}
		} catch (Exception e) {
			Logger.exception(e);
		}

	}
	
	/**
	 * The map entry is overwritten, and the change notice is sent whether or not an older entry
	 * existed.
	 */
	public void addInstalledGame(InstalledGameInfo gameInfo) {
		// 如果游戏重复安装则先删除老的
		if(installedGamesByPackage.containsKey(gameInfo.packageName))
			installedGames.remove(installedGamesByPackage.get(gameInfo.packageName));
		installedGames.add(gameInfo);
		installedGamesByPackage.put(gameInfo.packageName, gameInfo);
		BackProcMessenger.sendParcelable(MessageType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), (Parcelable) null);
		
	}

	/**
	 * The package's previous entry is replaced, not merged, so fields missing from gameInfo are
	 * lost. Both shown callers hold the lock, which serializes their rewrites of the whole JSON.
	 */
	void saveGameIdInfo(String pkg, JSONObject gameInfo) throws JSONException {
		String jsonString = app.getPreferences().getString("pref_game_id_info", "{}");
		JSONObject allGameInfo = new JSONObject(jsonString);
		
		allGameInfo.put(pkg, gameInfo);
		app.getPreferences().edit().putString("pref_game_id_info", allGameInfo.toString()).commit();
	}
	
	/**
	 * File.length returns 0 for a missing or unreadable file, so such games are sent with fileSize
	 * 0.
	 */
	private JSONObject toPendingJson(InstalledGameInfo gameInfo) throws JSONException{
		JSONObject json=new JSONObject();
		File f=new File(gameInfo.sourceDir);
		json.put("packageName",gameInfo.packageName);
        json.put("appName",gameInfo.label);
        json.put("fileSize",f.length());
		return json;
	}

	/**
	 * 在已有游戏ID缓存的前提下，immediately为true或距上次更新超过2小时时，在后台更新游戏信息。
	 */
	public void refreshGameInfoIfNeeded(boolean immediately) {
		// The 1001 reply writes this timestamp; a value of 0 before any reply makes the two-hour
		// test pass.
		final long last_game_info_update_time = app.getPreferences().getLong("pref_game_info_last_update_time", 0L);

		if (app.getPreferences().contains("pref_game_id_info")) {
			if (immediately || ((System.currentTimeMillis() - last_game_info_update_time) > (2 * 60 * 60 * 1000))) {
				TaskExecutor.execute(new GiftInfoUpdateTask(this));
			}
		}
	}

	/**
	 * Skips games whose id is -1 and runs at most once per 30 minutes unless immediately is set.
	 * lastPropertiesUploadTime advances after a request or when no game has an id, but not on the
	 * early returns that reuse a cache; finally unlocks on those returns too.
	 */
	public void uploadGameProperties(boolean immediately) {
		try {
			lock.lock();
			long currentTime = System.currentTimeMillis();
			if (app.getPreferences().contains("pref_game_id_info")
					&& ((lastPropertiesUploadTime == 0) || ((currentTime - lastPropertiesUploadTime) >= 30 * 60 * 1000) || immediately)) {
				JSONArray gamePropertiesJsonCollection = new JSONArray();
				for (int i = 0; i < installedGames.size(); i++) {
					InstalledGameInfo localGameInfo = (InstalledGameInfo) installedGames.get(i);
					if (localGameInfo.gameId == -1)
						continue;
					JSONObject gamePropertyJson = new JSONObject();

					gamePropertyJson.put("pkg_name", localGameInfo.packageName);
					gamePropertyJson.put("version_code", localGameInfo.versionCode);
					gamePropertyJson.put("game_id", localGameInfo.gameId);
					gamePropertyJson.put("ch", localGameInfo.fileDigest);
					gamePropertiesJsonCollection.put(gamePropertyJson);
					Logger.debug(gamePropertiesJsonCollection.toString());
				}

				if (gamePropertiesJsonCollection.length() > 0) {
					// 非立即刷新且缓存未过期时直接使用缓存的可升级列表
					if (!immediately && !isUpgradeCacheStale()) {
						if ((upgradableApps != null) && (upgradableApps.length() > 0)) {
							app.getUpgradeAppManager().onUpgradableAppsLoaded(upgradableApps);
						}
						return;
					}
					// If the persisted check time is under ten minutes old, the stored list is
					// loaded into the static cache and reused. For example, a check 4 minutes ago
					// gives that time plus 600000, which is later than now. If nothing is stored,
					// upgradableApps keeps its earlier value.
					if (!immediately) {
						long now = app.getPreferences().getLong("pref_upgradable_apps_last_check_time",0);
						if ((now + 10 * 60 * 1000) > System.currentTimeMillis()) {
							upgradeCheckTime = now;

							String tmp = app.getPreferences().getString("pref_upgradable_apps", null);
							if (tmp != null) {
								try {
									upgradableApps = new JSONObject(tmp);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if ((upgradableApps != null) && (upgradableApps.length() > 0)) {
								app.getUpgradeAppManager().onUpgradableAppsLoaded(upgradableApps);
							}
							return;
						}
					}
		            Request request = RequestFactory.createGameUpdateInfoRequest(gamePropertiesJsonCollection.toString());
		            app.getRequestManager().execute(request, this);
	            }
				lastPropertiesUploadTime = currentTime;
			}
		} catch (Exception e) {
			Logger.exception(e);
		}finally{
			lock.unlock();
		}
	}

	/**
	 * Cancelling the matching alarm first keeps repeated calls to a single schedule. The
	 * ELAPSED_REALTIME_WAKEUP trigger time counts from boot, so a device up longer than two
	 * minutes gets the first broadcast at once, then one every 120000 ms.
	 */
	public void scheduleRepeatingTasks() {
		AlarmManager alarm = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(app, BackProcessReceiver.class);
		intent.setAction("repeat_task");
		PendingIntent pDelayIntent = PendingIntent.getBroadcast(app, 0, intent, 0);
		alarm.cancel(pDelayIntent);

		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 120000L,
				120000L, pDelayIntent);
	}

	public void runRepeatableTasks() {
		Logger.debug(">>>> start runRepeatableTasks");

		if(!repeatTasksStarted) {
		    repeatTasksStarted = true; 
		    TaskExecutor.execute(new LocalInfoRefreshTask(this));
		}

		Logger.debug(">>>> end runRepeatableTasks");
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map getInstalledGames() {
		return installedGamesByPackage;
	}

	public InstalledGameInfo getInstalledGame(String pkg) {
		return (InstalledGameInfo) installedGamesByPackage.get(pkg);
	}

	/**
	 * An unknown package returns null, but the change notice is still sent.
	 */
	public InstalledGameInfo removeInstalledGame(String pkg) {
		InstalledGameInfo info=(InstalledGameInfo) installedGamesByPackage.remove(pkg);
		if(info!=null)
		installedGames.remove(info);
		BackProcMessenger.sendParcelable(MessageType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), (Parcelable) null);
		return info;
	}

	/**
	 * Handles successful replies, switching on the value that request.getRequestType() returns.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Unlisted request types are ignored. JSON parse failures in each case are printed or
		// logged, not rethrown.
		switch (request.getRequestType()) {
			// 游戏信息
			case 1001: {
				String gameInfoRet = resultData.getString("gameInfos");
				Logger.debug(">>>> GameInfos: " + gameInfoRet);
				JSONObject gameInfoObject = null;
				try {
					gameInfoObject = new JSONObject(gameInfoRet);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (gameInfoObject != null) {
					SharedPreferences.Editor editor = app.getPreferences().edit();
					editor.putString("pref_game_info", gameInfoObject.toString()).commit();
					editor.putLong("pref_game_info_last_update_time", System.currentTimeMillis()).commit();

					BackProcMessenger.sendString(MessageType.UPDATE_GAME_INFO.ordinal(), gameInfoRet);
				}
				break;
			}

			// 礼包列表
			case 1101: {
				long currTime = resultData.getLong("currTime");
				String giftInfoRet = resultData.getString("list");
				Logger.debug(">>>> GiftList: " + giftInfoRet);
				if (currTime > 0) {
					app.getPreferences().edit().putLong("update_gift_info_last_time", currTime).commit();
				}

				if (giftInfoRet != null) {

					JSONArray giftInfoArray = null;
					JSONObject giftObject = null;
					try {
						giftInfoArray = new JSONArray(giftInfoRet);
						if (giftInfoArray != null) {
							giftObject = new JSONObject();
							for (int i = 0; i < giftInfoArray.length(); i++) {
								JSONObject obj = giftInfoArray.getJSONObject(i);
								// Items are keyed by gameId as a string, so a later item with the
								// same id wins: two items with gameId 7 leave one key "7" holding
								// the second.
								giftObject.put("" + obj.getInt("gameId"), obj);
							}
							Logger.debug("GameInfoObject: " + giftObject.toString());
							if (giftObject.length() > 0) {
								app.getPreferences().edit().putString("update_gift_info_list", giftObject.toString()).commit();
								BackProcMessenger.sendString(MessageType.UPDATE_GAME_GIFT_INFO.ordinal(), giftObject.toString());
							}

						}
					} catch (JSONException e) {
						Logger.exception(e);
					}
				}
				break;
			}

			// 可升级游戏
			case 1201: {
				String data = resultData.getString("gameUpdateInfos");
				Logger.debug("result: " + data.toString());
				Logger.debug("GameInfoObject: " + data.toString());

				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject upgradeObj = null;
				SharedPreferences.Editor editor = app.getPreferences().edit();

				// A parsed object without a data key is stored and used as the upgrade map; one
				// with data clears the stored list. An unparseable reply clears the list and
				// stamps the check time. The static upgradableApps and upgradeCheckTime are not
				// updated here.
				if (dataObj != null) {
					if (!dataObj.has("data")) {
						editor.putString("pref_upgradable_apps",data);
						upgradeObj = dataObj;
					} else {
						editor.remove("pref_upgradable_apps");
					}
				} else {
					editor.remove("pref_upgradable_apps");
					editor.putLong("pref_upgradable_apps_last_check_time",System.currentTimeMillis());
				}
				editor.commit();
				if ((upgradeObj != null) && (upgradeObj.length() > 0)) {
					app.getUpgradeAppManager().onUpgradableAppsLoaded(upgradeObj);
				}
				break;
			}

			// 判断已安装应用是否为游戏
			case 1301: {
				long effectTime = resultData.getLong(CheckAppIsGame.effectiveTimeKey);
				String pkgNames = resultData.getString(CheckAppIsGame.pkgNamesKey);

				// A null list changes nothing. A parsed list, even an empty one, stamps the
				// last-update time, which restarts the wait in uploadInstalledAppList.
				if (pkgNames != null) {
					try {
						JSONArray appInfos = new JSONArray(pkgNames);
						if (appInfos.length() > 0) {
							app.getPkgDao(true).savePkgs(appInfos);
							// The list is rebuilt from the newly saved packages first, because
							// initPropertiesForInstalledGames picks the pending games from that
							// list.
							initInstalledGameInfoList();
							initPropertiesForInstalledGames();
						}
						if (effectTime > 0) {
							app.getPreferences().edit().putLong("pref_key_pkgs_database_effective_time", effectTime).commit();
						}
						app.getPreferences().edit().putLong("pref_pkginfo_last_update_time", System.currentTimeMillis()).commit();
					} catch (JSONException e) {
						Logger.exception(e);
					}
				}
				break;
			}

			// 已安装游戏的游戏ID
			case 1401: {
				String gameIdInfosStr = resultData.getString(GameIdForPkg.gameIdInfosKey);
				int updateType = resultData.getInt(GameIdForPkg.updateTypeKey,GameIdForPkg.updateTypeNone);

				try {
					JSONObject gameIdInfosObj = new JSONObject(gameIdInfosStr);
					JSONObject gamePropertyJson = convertGameListResponse(gameIdInfosObj);
					// convertGameListResponse adds the two effective-time keys whenever data
					// parses, so an empty data array still passes this check. A missing data key
					// yields an empty object, which skips this block.
					if ((gamePropertyJson != null) && (gamePropertyJson.length() > 0)) {
						String jsonString = app.getPreferences().getString("pref_game_id_info", "{}");
						JSONObject gameIdInfoJsonObject = new JSONObject(jsonString);
						// updateTypeNone replaces the stored JSON with the response, which drops
						// any packages the response omits, and stamps both times. Other types
						// merge the response into the stored JSON key by key; silent also stamps
						// the absent-ids time. For example, stored {a} plus a silent reply {b}
						// gives {a, b}, the effective times and a new stamp.
						if(updateType==GameIdForPkg.updateTypeNone){
							gamePropertyJson.put(absentGidsUpdateTimeKey, System.currentTimeMillis());
							gamePropertyJson.put(existingGidsUpdateTimeKey, System.currentTimeMillis());
						}else{
							Iterator<String> it=gamePropertyJson.keys();
							while(it.hasNext()){
								String key=it.next();
								gameIdInfoJsonObject.put(key, gamePropertyJson.get(key));
							}
							if(updateType==GameIdForPkg.updateTypeSilent){
								gameIdInfoJsonObject.put(absentGidsUpdateTimeKey, System.currentTimeMillis());
							}
							gamePropertyJson=gameIdInfoJsonObject;
						}
						StringBuilder builder = new StringBuilder("gamelist`");
						for(InstalledGameInfo gameInfo:(ArrayList<InstalledGameInfo>) installedGames){
							if(gamePropertyJson.has(gameInfo.packageName)) {
								applyGameIdInfo(gamePropertyJson,gameInfo);
								// Games with id -1 still get their fields updated but are left out
								// of the stat line and the per-game message.
								if(gameInfo.gameId!=-1){
									builder.append(gameInfo.gameId).append('_');
									BackProcMessenger.sendString(MessageType.GAME_ID_FOR_INSTALLED_GAMES_LOADED.ordinal(),gameInfo.gameId+","+gameInfo.packageName);
								}
							}
						}
					
						app.getPreferences().edit().putString("pref_game_id_info", gamePropertyJson.toString()).commit();
						BackProcMessenger.sendList(MessageType.GAMES_INFO_FOR_INSTALLED_GAMES_LOADED.ordinal(), installedGames);
						BackProcMessenger.sendParcelable(MessageType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), (Parcelable) null);

						reportInstalledGames(builder);
						Logger.debug(">>>> gamePropertiesJsonCollection: " + gamePropertyJson.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally{
					notifyPushServiceStart();
				}
				
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
		// Only a failed 1301 request is handled. Storing CheckAppIsGame.cacheDuration and the
		// current time makes uploadInstalledAppList wait that long before retrying.
		switch (request.getRequestType()) {
			case 1301:
				app.getPreferences().edit().putLong("pref_key_pkgs_database_effective_time", CheckAppIsGame.cacheDuration).commit();
				app.getPreferences().edit().putLong("pref_pkginfo_last_update_time", System.currentTimeMillis()).commit();
				break;
			default:
				break;
		}
	}

	/**
	 * Turns [{packageName:"p", gameId:"12", gameName:"G"}] into
	 * {"p":{"game_id":"12","game_name":"G"}} plus the max and min effective times, keeping game_id
	 * as the string getString returns. A JSONException partway through returns the entries
	 * converted so far, without the effective-time keys.
	 */
	private JSONObject convertGameListResponse(JSONObject gameIdInfosObj){
		JSONObject gamePropertyJson=new JSONObject();
		try {
			JSONArray games=gameIdInfosObj.getJSONArray("data");
			for (int i=0;i<games.length();i++) {
	            JSONObject gameInfo=new JSONObject();
	            gameInfo.put("game_id",games.getJSONObject(i).getString("gameId"));
	            if(games.getJSONObject(i).has("gameName"))
	                gameInfo.put("game_name",games.getJSONObject(i).getString("gameName"));
	            gamePropertyJson.put(games.getJSONObject(i).getString("packageName"),gameInfo);
            }
            gamePropertyJson.put(GameIdForPkg.maxEffectiveTimeKey,GameIdForPkg.maxEffectiveTime);
            gamePropertyJson.put(GameIdForPkg.minEffectiveTimeKey,GameIdForPkg.minEffectiveTime);
		} catch (JSONException e) {
			Logger.exception(e);
		}
		return gamePropertyJson;
	}
}
