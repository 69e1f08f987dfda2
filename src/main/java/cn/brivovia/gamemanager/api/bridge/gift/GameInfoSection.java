/*
 * Wraps one node of the game info JSON built by GameInfoBuilder. The getters read the node as it
 * is, while put first creates the node if it is missing by calling loadSection. loadSection makes
 * sure the root exists, and for apk and data it also makes sure pkg exists and is attached. It
 * then reuses the parent's existing child of that name, or creates a new one and attaches it.
 */
package cn.brivovia.gamemanager.api.bridge.gift;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏信息块
 */
public class GameInfoSection {
	/** 构建类 */
	final GameInfoBuilder builder;
	/** json对象 */
	private JSONObject json;
	/** 节点名 */
	private String sectionName;

	/**
	 * 构造方法
	 */
	public GameInfoSection(GameInfoBuilder builder, String sectionName) {
		this.builder = builder;
		this.sectionName = sectionName;
	}

	/**
	 * 构造方法
	 */
	public GameInfoSection(GameInfoBuilder builder, JSONObject json, String sectionName) {
		this.builder = builder;
		this.json = json;
		this.sectionName = sectionName;
	}

	/**
	 * 设置数据
	 */
	public GameInfoSection put(String key, Object value) {
		if (json == null) {
			// The loaded node becomes this section's JSON, so later puts write into the tree
			// shared with the builder's root.
			json = (JSONObject) loadSection(sectionName);
		}

		JsonUtils.put(json, key, value);
		return this;
	}

	/**
	 * 取字符数据
	 */
	public String getString(String key, String v) {
		return JsonUtils.optString(json, key, v);
	}

	/**
	 * 取字符数据
	 */
	public String getString(String key) {
		return JsonUtils.optString(json, key, (String) null);
	}

	/**
	 * 取数字数据
	 */
	public long getLong(String key, long v) {
		return JsonUtils.optLong(json, key, v);
	}

	/**
	 * 取布尔数据
	 */
	public boolean getBoolean(String key) {
		return JsonUtils.optBoolean(json, key);
	}

	/**
	 * 取整数据
	 */
	public int getInt(String key, int v) {
		return JsonUtils.optInt(json, key, v);
	}

	/**
	 * 取json
	 */
	public JSONObject getJson() {
		return json;
	}

	private JSONObject ensureJson() {
		if (json == null) {
			json = new JSONObject();
		}
		return json;
	}

	/**
	 * 加载游戏信息块
	 */
	private Object loadSection(String sectionName) {
		builder.gameInfoSection.ensureJson();
		Object result = null;
		if (GameInfoBuilder.GAME_INFO.equals(sectionName)) {
			result = builder.gameInfoSection.getJson();
		} else {
			GameInfoSection parent = builder.gameInfoSection;

			// apk and data are children of pkg. If pkg has no JSON yet, it is created and attached
			// to the root under pkg.
			if (GameInfoBuilder.APK.equals(sectionName) || GameInfoBuilder.DATA.equals(sectionName)) {
				parent = builder.getPkgSection();
				if (parent.getJson() == null) {
					parent.ensureJson();
					JsonUtils.put((JSONObject) builder.gameInfoSection.getJson(), "pkg", (Object) parent.getJson());
				}
			}

			result = JsonUtils.opt(parent.getJson(), sectionName);
			// When the parent has no child of this name, data is created as an array and every
			// other section as an object.
			if (result == null) {
				// data节点特别处理
				if (GameInfoBuilder.DATA.equals(sectionName)) {
					result = new JSONArray();
				} else {
					result = new JSONObject();
				}
				JsonUtils.put(parent.getJson(), sectionName, result);
			}
		}

		return result;
	}
}
