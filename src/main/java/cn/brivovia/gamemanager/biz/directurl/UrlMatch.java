/*
 * Result of matching a URL: a page type code and the captured id; isValid accepts only a non-null
 * result with a non-null id and a type from 1 to 5.
 */
package cn.brivovia.gamemanager.biz.directurl;

public class UrlMatch {
	static final int TYPE_DETAIL = 1;
	static final int TYPE_NEWS = 2;
	static final int TYPE_DOWNLOAD = 3;
	static final int TYPE_GIFT = 4;
	static final int TYPE_SPECIAL = 5;

	public int pageType = 0;
	public String matchedId = null;

	public static final boolean isValid(final UrlMatch match) {
		return (match != null
				&& match.matchedId != null
				&& match.pageType > 0
				&& match.pageType <= 5);
	}
}
