/*
 * Holds five lists of compiled regular expressions, one per kind of in-app page a web URL can lead
 * to. It converts them to and from a JSON object keyed detail, news, download, gift and special,
 * whose values are arrays of pattern strings. toString writes that same shape, so its output can
 * be read back by fromJson.
 */
package cn.brivovia.gamemanager.biz.directurl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatternRules {
	/**
	 * A null list, as after construction or when the JSON lacks the key, counts as having no rules
	 * for that category, and matching then finds nothing.
	 */
	public List<Pattern> detailPatterns = null;//游戏详情页规则
	public List<Pattern> newsPatterns = null;//新闻详情页规则
	public List<Pattern> downloadPatterns = null;//下载页规则
	public List<Pattern> giftPatterns = null;//礼包详情页规则
	public List<Pattern> specialPatterns = null;//专题页跳转规则

	@Override
	public String toString() {
		String str = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("detail", toJsonArray(detailPatterns));
			obj.put("news", toJsonArray(newsPatterns));
			obj.put("download", toJsonArray(downloadPatterns));
			obj.put("gift", toJsonArray(giftPatterns));
			obj.put("special", toJsonArray(specialPatterns));

			str = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (str != null ? str : super.toString());
	}
	
	/**
	 * Returns null for a null or empty list; org.json drops a key put with a null value, so empty
	 * categories are left out of toString and come back as null lists when read again.
	 */
	private final JSONArray toJsonArray(final List<Pattern> list) {
		JSONArray arr = null;
		
		try {
			if (list != null  && list.size() != 0) {
				arr = new JSONArray();
				for (final Pattern p : list) {
					arr.put(p.pattern());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			arr = null;
		}
		return arr;
	}

	/**
	 * A null string or text that is not a JSON object gives null rather than throwing.
	 */
	public static PatternRules fromJson(final String data) {
		PatternRules rules = null;
		try {
			if (data != null) {
				final JSONObject obj = new JSONObject(data);

				rules = PatternRules.fromJsonObject(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rules;
	}

	/**
	 * A null root, or a key present but not holding an array, throws here and makes the whole
	 * result null; a category whose patterns fail to compile only leaves that one list null.
	 */
	public static PatternRules fromJsonObject(final JSONObject root) {
		PatternRules rules = null;

		try {
			rules = new PatternRules();
			if (root.has("detail")) {
				JSONArray array = root.getJSONArray("detail");
				rules.detailPatterns = parsePatterns(array);
			}

			if (root.has("news")) {
				JSONArray array = root
						.getJSONArray("news");
				rules.newsPatterns = parsePatterns(array);
			}

			if (root.has("download")) {
				JSONArray array = root
						.getJSONArray("download");
				rules.downloadPatterns = parsePatterns(array);
			}

			if (root.has("gift")) {
				JSONArray array = root
						.getJSONArray("gift");
				rules.giftPatterns = parsePatterns(array);
			}

			if (root.has("special")) {
				JSONArray array = root
						.getJSONArray("special");
				rules.specialPatterns = parsePatterns(array);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rules = null;
		}

		return rules;
	}

	// parse string to pattern
	private static List<Pattern> parsePatterns(final JSONArray array) {
		List<Pattern> patterns = null;
		try {
			int i = 0;
			int count = 0;
			count = array.length();
			patterns = new ArrayList<Pattern>(8);
			for (i = 0; i < count; ++i) {
				String patternStr = array.getString(i);
				Pattern p = Pattern.compile(patternStr);
				patterns.add(p);
			}
			ArrayList<Pattern> list = new ArrayList<Pattern>(patterns);
			patterns = list;
		} catch (Exception e) {
			e.printStackTrace();
			patterns = null;
		}
		return patterns;
	}

}
