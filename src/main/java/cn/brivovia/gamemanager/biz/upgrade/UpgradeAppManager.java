/*
 * Supplies installed games and upgradable-app information, working either in the main process or
 * in a background process. In the main process the installed-game map is fetched over IPC from
 * IMainService and cached until onMessage sees NOTIFY_INSTALLED_GAME_CHANGED; elsewhere it is read
 * directly from the installed-game manager. The constructor starts an asynchronous load of the
 * gzipped filteredapps asset into filteredApps, which isUpgradeCandidate checks together with
 * built-in package prefixes. Upgradable apps, game info and gift info are JSON strings in shared
 * preferences. onUpgradableAppsLoaded publishes an upgrade count that excludes ignored packages,
 * using the message pump in the main process and BackProcMessenger elsewhere.
 */
package cn.brivovia.gamemanager.biz.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.io.IOUtils;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.dao.IgnoredAppDao;
import cn.brivovia.gamemanager.model.db.dao.PackageDao;
import cn.brivovia.gamemanager.model.pojo.GameSummary;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.ipc.ForegroundMessenger;
import cn.brivovia.gamemanager.module.ipc.IMainService;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类用于获取两类apps， 1， 已安装的游戏  2，可以更新的游戏。
 */
public class UpgradeAppManager implements MessageListener {

	/**
	 * Selects between the IPC-plus-cache path and the direct read in getInstalledGames, and
	 * decides where messages are published.
	 */
	private boolean mainProcess = true;
	/**
	 * Starts true so the first call fetches; it becomes false only after a successful remote call
	 * and is set back to true by onMessage.
	 */
	private boolean installedCacheInvalid = true;
	private Map installedCache = null;
	
	/**更新礼包信息**/
	private JSONObject giftInfo;

	BrivoViaClientApplication app;
	/**
	 * Null until FilteredAppsLoader finishes on the executor thread; isUpgradeCandidate treats
	 * null as an empty set.
	 */
	Set filteredApps;

	public UpgradeAppManager(boolean isMainProcess) {
		this.mainProcess = isMainProcess;
		app = BrivoViaClientApplication.instance();
		if (mainProcess) {
			// The cache-invalidation listener is registered only in the main process, the only
			// place the cache is used.
			app.getMessagePump().addListener(MessageType.NOTIFY_INSTALLED_GAME_CHANGED, this);
		}
		loadFilteredAppsAsync();
	}

	public JSONObject getGameInfo() {
		JSONObject gameInfo = null;
		// A stored string that fails to parse yields null, while no stored string yields an empty
		// object.
		String contentStr = app.getPreferences().getString("pref_game_info", null);
		if (contentStr != null) {
			try {
				gameInfo = new JSONObject(contentStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			gameInfo = new JSONObject();
		}
		return gameInfo;
	}
	
	
	public JSONObject getGiftInfo(){
		
		String infoList = app.getPreferences().getString("update_gift_info_list", null);
		if(infoList != null){
			try {
				// On a parse failure the field keeps its previous value, which is null if nothing
				// was parsed before.
				giftInfo = new JSONObject(infoList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			giftInfo = new JSONObject();
		}
		return giftInfo;
		
	}
	
	
	public void saveGiftInfo(String gameId,JSONObject giftInfo){
		JSONObject info = getGiftInfo();
		// Only an existing gameId entry is replaced; gift info for a gameId not yet in the stored
		// object is not written.
		if(info.has(gameId)){
			try {
				info.put(gameId, giftInfo);
				app.getPreferences().edit().putString("update_gift_info_list", info.toString()).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	public List getInstalledGameList() {
		Map gameMap = getInstalledGames();
		List result = new ArrayList();
		if (gameMap != null) {
			result.addAll(gameMap.values());
		}
		return result;
	}

	// 这里会进行ipc操作。
	public Map getInstalledGames() {
		Map gameList = null;
		if (mainProcess) {
			// If the service is unavailable or the call throws, the cache stays invalid and an
			// empty map is returned, so the next call retries.
			if (installedCacheInvalid) {
				IMainService service = ForegroundMessenger.getRemoteService();
				if (service != null) {
					try {
						gameList = service.getInstalledGames();
						installedCache = gameList;
						installedCacheInvalid = false;
					} catch (RemoteException e) {
						Logger.error("getInstalledGameListMap error:" + e);
					}
				}
			} else {
				gameList = installedCache;
			}
		} else {
			gameList = app.getInstalledGameManager().getInstalledGames();
		}
		// The returned map is never null, so a failed fetch looks the same as having no installed
		// games.
		if (gameList == null) {
			gameList = new HashMap();
		}
		return gameList;
	}

	public InstalledGameInfo getInstalledGame(String pkgName) {
		Map gameMap = getInstalledGames();
		if (gameMap != null) {
			return (InstalledGameInfo) gameMap.get(pkgName);
		}
		return null;
	}

	/**
	 * The installed package, or null when it is not installed.
	 */
	public PackageInfo findPackage(String pkgName) {
		try {
			return app.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isUpgradeCandidate(String pkgName) {
		boolean result = false;
		if(!TextUtils.isEmpty(pkgName)) {
			PackageDao pkgDao = app.getPkgDao(false);
			// Packages under common platform and vendor prefixes, and this app's own package, are
			// never candidates.
			boolean builtin = pkgName.startsWith("com.google") || pkgName.startsWith("com.android")
					|| pkgName.startsWith("com.miui") || pkgName.startsWith("com.samsung")
					|| pkgName.startsWith("com.htc") || pkgName.startsWith(app.getPackageName());
			boolean filtered = filteredApps == null ? false : filteredApps.contains(pkgName);
			//已安装的游戏或者游戏库本地已存的
			boolean isInstalled = getInstalledGame(pkgName) != null || (pkgDao != null && pkgDao.hasPackage(pkgName));
			result = isInstalled && !filtered && !builtin;
		}
		return result;
	}

	public void loadUpgradableApps() {
		// The empty default does not parse as JSON, so with no stored value nothing is published.
		String prefString = app.getPreferences().getString("pref_upgradable_apps", "");
		try {
			JSONObject prefJson = new JSONObject(prefString);
			onUpgradableAppsLoaded(prefJson);
		} catch (JSONException e) {
			
		}
	}

	public void onUpgradableAppsLoaded(JSONObject json) {
		// 忽略名单显示角标与数字已忽略过滤
		if (mainProcess) {
			// The list notice is sent before the count.
			app.getMessagePump().sendMessageArg1(MessageType.HAS_UPGRADE_APP_LIST, null, 3);
		} else {
			BackProcMessenger.sendParcelable(MessageType.HAS_UPGRADE_APP_LIST.ordinal(), (Parcelable) null);
		}
		int count = json.length();
		List<String> ignoralPkgs = ((IgnoredAppDao) ServiceLocator.get(IgnoredAppDao.class)).getIgnoredPackages();
		if (ignoralPkgs != null && ignoralPkgs.size() > 0) {
			// Each ignored package that is a key in the JSON lowers the count by one; for example
			// 5 keys with 2 ignored present gives 3, and a package listed twice in the ignored
			// list is subtracted twice.
			for (int i = ignoralPkgs.size() - 1; i >= 0; i--) {
				count = json.has(ignoralPkgs.get(i)) ? count - 1 : count;
			}
		}
		if (mainProcess) {
			app.getMessagePump().sendMessageArg1(MessageType.UPDATE_UPGRADE_APP_COUNT, Integer.valueOf(count), 3);
		} else {
			BackProcMessenger.sendInt(MessageType.UPDATE_UPGRADE_APP_COUNT.ordinal(), count);
		}
	}

	private void loadFilteredAppsAsync() {
		TaskExecutor.execute(new FilteredAppsLoader(this));
	}

	
	/**
	 * 是否已经下载安装该游戏
	 */
	public boolean hasGameInfo(int gameId){
		// The gameId is turned into a string key; this depends on getGameInfo returning a non-null
		// object.
		return getGameInfo().has(gameId+"");
	}
	public static HashSet readFilteredApps(Context context) {
		HashSet filterapps = new HashSet();
		BufferedReader br = null;
		try {
			
			// Each line of the gzipped asset is one package name; an error partway keeps the lines
			// already read, and a missing asset yields an empty set.
			InputStream in = context.getAssets().open("filteredapps");
			// Next to decompress the gz file
			GZIPInputStream gzin = new GZIPInputStream(in);
			br = new BufferedReader(new InputStreamReader(gzin));
			String line = null;
			try {
				while ((line = br.readLine()) != null) {
					filterapps.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeStream(br);
		}
		return filterapps;
	}

	/**
	 * Each GameSummary supplies the package name from getName, version_code from getLevel, game_id
	 * from getCount and ch from getDesc. The result of NetClient.checkUpgradableApps is returned,
	 * or null for a null or empty list or a JSON error.
	 */
	public static JSONObject buildUpgradeCheckParams(List allInstalledGames) {
		if (allInstalledGames != null && allInstalledGames.size() > 0) {
			try {
				JSONArray gameInfos = new JSONArray();
				for (int i = 0; i < allInstalledGames.size(); i++) {
					GameSummary summary = (GameSummary) allInstalledGames.get(i);
					JSONObject info = new JSONObject();
					info.put("pkg_name", summary.getName());
					info.put("version_code", summary.getLevel());
					info.put("game_id", summary.getCount());
					info.put("ch", summary.getDesc());
					gameInfos.put(info);
				}
				return NetClient.checkUpgradableApps(gameInfos, true, BrivoViaClientApplication.instance());
			} catch (JSONException e) {
				Logger.error("checkUpgradeGames error:" + e);
			}
		}
		return null;
	}

	@Override
	public void onMessage(PooledMessage pm) {
		// Only the installed-games change is handled; it marks the cache stale so the next
		// getInstalledGames call fetches over IPC again.
		switch (pm.type) {
		case NOTIFY_INSTALLED_GAME_CHANGED:
			installedCacheInvalid = true;
			break;
		}
	}
}
