/*
 * A category detail page whose three tabs load fixed collection pages under the base URL, each
 * followed by the shared static query parameters.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;

/**
 * 合集页面，包含三个标签页
 *
 *
 */
public class CollectionPage extends CategoryDetailPage {

	public CollectionPage(Context context) {
		super(context);
	}

	@Override
	protected void buildTabUrls(String[] urls, String staticParams) {
		urls[0] = baseUrl + "/collection/crack-1.html" + staticParams;
		urls[1] = baseUrl + "/collection/crack-2.html" + staticParams;
		urls[2] = baseUrl + "/collection/crack-3.html" + staticParams;
	}
}
