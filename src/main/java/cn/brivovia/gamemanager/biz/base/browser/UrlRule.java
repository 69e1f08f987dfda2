/*
 * Holds one URL rewrite rule, a regular expression and its replacement string, tied to the
 * UrlMapping that owns it.
 */
package cn.brivovia.gamemanager.biz.base.browser;

import java.util.regex.Pattern;

/**
 * URL 规则
 */
class UrlRule {
	
	final UrlMapping owner;
	/**
	 * 正则匹配
	 */
	public Pattern pattern;
	/**
	 * 替换内容
	 */
	public String replacement;
	
	UrlRule (UrlMapping owner, Pattern pattern, String replacement){
		this.owner = owner;
		this.pattern = pattern;
		this.replacement = replacement;
	}
	
	
}
