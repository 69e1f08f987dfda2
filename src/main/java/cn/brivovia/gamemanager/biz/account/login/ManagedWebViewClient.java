/*
 * Drives navigation and toolbar state for the embedded browser page. Link clicks either load in
 * the page's webView with the page's extra headers or go to UrlDirector when the view is a tab.
 * Load start and finish toggle the refresh icon, the bookmark checkbox and the back and forward
 * buttons. The client shares the page's pendingUrl, initialized flag and extras map, and refills
 * extras with a Referer after each load so the next navigation sends it.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.RetryWebViewClient;
import cn.brivovia.gamemanager.biz.directurl.UrlDirector;

class ManagedWebViewClient extends RetryWebViewClient {

	final WebBrowserPage this$Shell;

	ManagedWebViewClient(WebBrowserPage p_Shell) {
		super();
		this$Shell = p_Shell;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Clicking the same URL this method just loaded steps back instead of loading it again.
		if (this$Shell.pendingUrl != null && url != null && url.equals(this$Shell.pendingUrl)) {
			this$Shell.webView.goBack();
		} else if (!BrowserTab.isTab(view) || !UrlDirector.handleUrl(url, view.getUrl())) {
			this$Shell.webView.loadPage(url, this$Shell.extras);
			this$Shell.pendingUrl = url;
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// On pages from one particular host, injected script hides the first element with the
		// class header.
		if (url.contains("id.acme.example")) {
			view.loadUrl("javascript:document.getElementsByClassName(\"header\")[0].style.display=\"none\";");
		}
		// History is cleared once, after the first finished load, so the back button cannot return
		// to that starting page.
		if (!this$Shell.initialized) {
			this$Shell.initialized = true;
			view.clearHistory();
		}
		if (this$Shell.webView.canGoBack()) {
			this$Shell.backButton.setEnabled(true);
		} else {
			this$Shell.backButton.setEnabled(false);
		}
		if (this$Shell.webView.canGoForward()) {
			this$Shell.forwardButton.setEnabled(true);
		} else {
			this$Shell.forwardButton.setEnabled(false);
		}
		this$Shell.updateRefreshIcon(false);
		this$Shell.bookmarkCheckBox.setEnabled(true);
		if (this$Shell.bookmarkManager.isBookmarked(url)) {
			this$Shell.bookmarkCheckBox.setChecked(true);
		} else {
			this$Shell.bookmarkCheckBox.setChecked(false);
		}

		this$Shell.extras.clear();
		String refer = view.getOriginalUrl();
		if (refer != null) {
			this$Shell.extras.put("Referer", refer);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		this$Shell.updateRefreshIcon(true);
		this$Shell.bookmarkCheckBox.setEnabled(false);
		// Below Honeycomb, URLs are also caught here: a load that UrlDirector has handled in a tab
		// is stopped.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && BrowserTab.isTab(view)
				&& UrlDirector.handleUrl(url, view.getUrl())) {
			view.stopLoading();
		}
	}

}
