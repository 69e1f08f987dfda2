/*
 * Reacts to the game detail page's browser events: it scrolls back to the top when a page starts,
 * and marks the page active after its first successful load.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;

/**
 * 浏览器页面事件监听
 * 
 *
 */
class BrowserPageListener extends UrlRouterWebViewClient {
	final GameDetailPage owner;
	
	public BrowserPageListener(GameDetailPage owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A failed load leaves the page inactive, so the next successful load still clears the
		// back history.
		if (!((BrowserTab) view).isLoadFailed()) {
			if (!owner.active) {
				owner.active = true;
				view.clearHistory();
			}
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		owner.webView.scrollTo(0, 0);
	}
}
