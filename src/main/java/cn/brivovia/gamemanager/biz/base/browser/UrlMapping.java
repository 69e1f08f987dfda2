package cn.brivovia.gamemanager.biz.base.browser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面 URL 映射，规则来自模板目录下的 conf/urlmapping.conf。
 * <pre>
 * 每行一条规则：正则 与 替换内容，以空白分隔；替换内容可用 $1 等引用分组。
 * 空行和以 # 开头的行忽略。按顺序取第一条匹配的规则，替换匹配到的部分；没有匹配时URL不变。
 * </pre>
 */
public class UrlMapping {

	private final List<UrlRule> rules = new ArrayList<UrlRule>();

	public UrlMapping(Context context, String confPath) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(confPath), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+", 2);
				if (parts.length == 2) {
					rules.add(new UrlRule(this, Pattern.compile(parts[0]), parts[1]));
				}
			}
		} catch (Exception e) {
			// 没有配置文件时不做映射
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按规则映射 URL
	 */
	public String lookup(String url) {
		if (url == null) {
			return null;
		}
		for (UrlRule rule : rules) {
			Matcher matcher = rule.pattern.matcher(url);
			if (matcher.find()) {
				return matcher.replaceFirst(rule.replacement);
			}
		}
		return url;
	}
}
