/*
 * Builds and reads the unified game info JSON, which has key, base and pkg sections, with apk and
 * data under pkg. The builder keeps one GameInfoSection per node, and each getter creates its
 * section lazily from the matching child of the root. A section with no JSON yet creates and
 * attaches its node on the first put. buildGameInfo fills a new builder from server JSON holding
 * game and gpkg objects, and getPlayType reads the sections to decide how the game can be played.
 */
package cn.brivovia.gamemanager.api.bridge.gift;

import android.text.TextUtils;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建游戏信息的类 <br/>
 * 统一式样
 *
 * <pre>
 *  {
 *  	key: { gameId, versionCode, pkgId, pkgName, totalFileSize },
 *  	base: { gameId, oldGameId, gameName, gameIcon, isSimple, category },
 *  	pkg:
 *  	{
 *  		apk: { isDefaultCh, pkgName, versionName, versionCode, downloadUrl, fileSize, pkgId },
 *  		data: [ { pkgId, downloadUrl, extractPath, fileSize }, ... ]
 *  	}
 *  }
 * </pre>
 */
public class GameInfoBuilder {
	public static final String GAME_INFO = "gameInfo";
	public static final String KEY = "key";
	public static final String BASE = "base";
	public static final String APK = "apk";
	public static final String PKG = "pkg";
	public static final String DATA = "data";

	/** 根 */
	GameInfoSection gameInfoSection;
	/** key */
	private GameInfoSection keySection;
	/** base */
	private GameInfoSection baseSection;
	/** apk */
	private GameInfoSection apkSection;
	/** 包对象 */
	private GameInfoSection pkgSection;

	/**
	 * 构造方法
	 */
	public GameInfoBuilder() {
		// The root starts with no JSON; the first put on any section creates it.
		gameInfoSection = new GameInfoSection(this, GAME_INFO);
	}

	/**
	 * 构造方法
	 */
	public GameInfoBuilder(JSONObject json) {
		gameInfoSection = new GameInfoSection(this, json, GAME_INFO);
	}

	/**
	 * 取根节点
	 */
	public GameInfoSection getGameInfo() {
		return gameInfoSection;
	}

	/**
	 * 取key节点
	 */
	public GameInfoSection getKeySection() {
		// Created once and cached. If the root has no key object yet, the section starts empty and
		// attaches one on its first put.
		if (keySection == null) {
			JSONObject json = JsonUtils.optJSONObject(gameInfoSection.getJson(), KEY);
			keySection = new GameInfoSection(this, json, KEY);
		}
		return keySection;
	}

	/**
	 * 取基本节点
	 */
	public GameInfoSection getBaseSection() {
		if (baseSection == null) {
			JSONObject json = JsonUtils.optJSONObject(gameInfoSection.getJson(), BASE);
			baseSection = new GameInfoSection(this, json, BASE);
		}
		return baseSection;
	}

	/**
	 * 取包节点
	 */
	public GameInfoSection getApkSection() {
		if (apkSection == null) {
			// apk lives under pkg, so the lookup goes through getPkgSection rather than the root.
			JSONObject json = JsonUtils.optJSONObject(getPkgSection().getJson(), APK);
			apkSection = new GameInfoSection(this, json, APK);
		}
		return apkSection;
	}

	/**
	 * 取包对象
	 */
	public GameInfoSection getPkgSection() {
		if (pkgSection == null) {
			JSONObject json = JsonUtils.optJSONObject(gameInfoSection.getJson(), PKG);
			pkgSection = new GameInfoSection(this, json, PKG);
		}
		return pkgSection;
	}

	/**
	 * 取玩法类型.<br/>
	 * 返回值: 0 无法玩, 1: 可直接下载游玩, 2: web服务器玩法
	 */
	public int getPlayType() {
		// playType is -1 when absent. Example: playType 1 with a downloadUrl gives 1. playType
		// absent with a serverUrl gives 2, even when a downloadUrl exists. playType 2, or playType
		// 0 without a downloadUrl, gives 0.
		int playType = getBaseSection().getInt("playType", -1);
		String downloadUrl = getApkSection().getString("downloadUrl");
		String serverUrl = getBaseSection().getString("serverUrl");

		// 离线游戏
		if ((playType == 1 || playType == 0) && !TextUtils.isEmpty(downloadUrl)) {
			return 1;
		}
		// 在线游戏
		else if (playType == -1 && !TextUtils.isEmpty(serverUrl)) {
			return 2;
		}
		// 不能玩
		else {
			return 0;
		}
	}

	/**
	 * 由包含game和gpkg的json构建游戏信息对象
	 *
	 * @param gameInfoJson 游戏信息
	 * @param isJSBridge   true：兼容JSBridge
	 * @return JSONObject
	 */
	public static JSONObject buildGameInfo(JSONObject gameInfoJson, boolean isJSBridge) {
		JSONObject result = null;
		try {
			JSONObject gameJson = gameInfoJson.getJSONObject("game");
			JSONObject pkgJson = gameInfoJson.getJSONObject("gpkg");

			GameInfoBuilder builder = new GameInfoBuilder();
			// Each getX call here throws JSONException when its field is missing or has the wrong
			// type. The catch then makes the whole result null.
			int gameId = gameJson.getInt("id");
			int pkgId = pkgJson.getInt("id");
			int versionCode = pkgJson.getInt("orgVersionCode");
			String pkgName = pkgJson.getString("packageName");
			long pkgFileSize = pkgJson.getLong("fileSize");
			// totalFileSize starts at the apk size and adds each data package size in the loop
			// below. It is written to key only after that loop; for example, an apk of 100 with
			// data packages of 20 and 30 gives 150.
			long totalFileSize = pkgFileSize;

			// key
			builder.getKeySection().put("gameId", gameId);
			builder.getKeySection().put("versionCode", versionCode);
			builder.getKeySection().put("pkgId", pkgId);
			builder.getKeySection().put("pkgName", pkgName);

			// base
			builder.getBaseSection().put("gameId", gameId);
			// oldGameId is read from oldId, with gameId passed as the default.
			builder.getBaseSection().put("oldGameId", JsonUtils.optInt(gameJson, "oldId", gameId));
			builder.getBaseSection().put("gameName", gameJson.getString("name"));
			builder.getBaseSection().put("gameIcon", gameJson.getString("logourl"));
			builder.getBaseSection().put("isSimple", gameJson.getBoolean("issimple"));
			builder.getBaseSection().put("category", gameJson.getString("category"));

			// apk
			builder.getApkSection().put("isDefaultCh", JsonUtils.optBoolean(pkgJson, "isDefaultCh"));
			builder.getApkSection().put("pkgName", pkgName);
			builder.getApkSection().put("versionName", pkgJson.getString("versionName"));
			builder.getApkSection().put("versionCode", versionCode);
			builder.getApkSection().put("downloadUrl", pkgJson.getString("downUrl"));
			builder.getApkSection().put("fileSize", pkgFileSize);
			builder.getApkSection().put("pkgId", pkgId);

			// data
			if (pkgJson.has("dataPkgsField")) {
				JSONArray dataPkgsJson = pkgJson.getJSONArray("dataPkgsField");

				int len = dataPkgsJson == null ? 0 : dataPkgsJson.length();
				JSONArray dataArray = new JSONArray();
				// The data array is placed under pkg before it is filled. The pkg node is created
				// and attached to the root if it does not exist yet.
				builder.getPkgSection().put("data", dataArray);

				for (int i = 0; i < len; i++) {
					JSONObject dataPkgJson = dataPkgsJson.getJSONObject(i);
					long dataPkgFileSize = dataPkgJson.getLong("fileSize");
					totalFileSize += dataPkgFileSize;

					JSONObject json = new JSONObject();
					json.put("pkgId", dataPkgJson.getInt("id"));
					json.put("downloadUrl", dataPkgJson.getString("downUrl"));
					json.put("extractPath", dataPkgJson.getString("datapkgInstallPath"));
					json.put("fileSize", dataPkgJson.getLong("fileSize"));

					dataArray.put(json);
				}
			}
			// 总文件大小
			builder.getKeySection().put("totalFileSize", totalFileSize);

			// result
			if (isJSBridge) {
				// The bridge form wraps the section tree under a gameInfo key; otherwise the tree
				// itself is returned.
				result = new JSONObject();
				JsonUtils.put(result, GAME_INFO, (Object) builder.getGameInfo().getJson());
			} else {
				result = builder.getGameInfo().getJson();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
