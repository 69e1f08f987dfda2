/*
 * WebView client for result pages: each URL is first passed through the app's URL mapping, and any
 * mapped URL containing "search" opens in the same BrowserTab; others get the router's default
 * handling.
 */
package cn.brivovia.gamemanager.biz.search;

import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;

class SearchWebViewClient extends UrlRouterWebViewClient {
	final SearchWebPage searchPage;

	SearchWebViewClient(SearchWebPage searchPage) {
		this.searchPage = searchPage;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		url = searchPage.app.getUrlMapping().lookup(url);
		if(url.contains("search")) {
			// 搜索地址要继续转跳
			((BrowserTab)view).openUrl(url);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
