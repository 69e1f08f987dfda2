/*
 * Drives navigation inside a ForumPage's web view and keeps that page's toolbar in step with it.
 * Link clicks are handled here rather than by the WebView: a repeat of the host's last URL goes
 * back, a URL claimed by UrlDirector is dispatched there, and anything else is loaded with the
 * host's extra headers. Page start and finish events toggle the refresh, back, forward and
 * bookmark controls. Each finish resets the headers, so the next load carries the finished page as
 * Referer.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.RetryWebViewClient;
import cn.brivovia.gamemanager.biz.directurl.UrlDirector;

class TabWebViewClient extends RetryWebViewClient {
    final ForumPage host;

    TabWebViewClient(ForumPage paramSingleTabPage) {
        this.host = paramSingleTabPage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
        // Following a link to the URL this client last loaded steps back in history instead of
        // loading that URL again.
        if ((this.host.url != null) && (paramString != null) && (paramString.equals(this.host.url))) {
            this.host.webView.goBack();
            return true;
        }
        if ((BrowserTab.isBrowserTab(paramWebView)) && (UrlDirector.handleUrl(paramString, paramWebView.getUrl()))) {
            return true;
        }
        // Returns true on every path, so the WebView never loads a link by itself; host.url
        // records the address for the check above.
        this.host.webView.loadPageWithHeaders(paramString, this.host.extras);
        this.host.url = paramString;
        return true;
    }

    @Override
    public void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
        // The first finish seen while pendingLoad is false clears history, so there is no going
        // back from that first page; pendingLoad then stays true.
        if (!this.host.pendingLoad) {
            this.host.pendingLoad = true;
            paramWebView.clearHistory();
        }
        if (this.host.webView.canGoBack()) {
            this.host.backButton.setEnabled(true);
        } else {
            this.host.backButton.setEnabled(false);
        }
        if (this.host.webView.canGoForward()) {
            this.host.forwardButton.setEnabled(true);
        } else {
            this.host.forwardButton.setEnabled(false);
        }
        this.host.updateRefreshButton(false);
        this.host.bookmarkCheckBox.setEnabled(true);
        if (this.host.bookmarkModel.isBookmarked(paramString)) {
            this.host.bookmarkCheckBox.setChecked(true);
        } else {
            this.host.bookmarkCheckBox.setChecked(false);
        }
        // Headers are reset after every page, leaving only Referer, set to the finished page's
        // original URL, for the next loadPageWithHeaders.
        this.host.extras.clear();
        paramString = paramWebView.getOriginalUrl();
        if (paramString != null) {
            this.host.extras.put("Referer", paramString);
        }
    }

    @Override
    public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, paramString, paramBitmap);
        this.host.updateRefreshButton(true);
        this.host.bookmarkCheckBox.setEnabled(false);
        int i;
        // From API 11 on nothing is intercepted here; on older versions, a URL that UrlDirector
        // handles stops the load that has already started.
        if (Build.VERSION.SDK_INT >= 11) {
            i = 0;
        } else if ((BrowserTab.isBrowserTab(paramWebView)) && (UrlDirector.handleUrl(paramString, paramWebView.getUrl()))) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            paramWebView.stopLoading();
        }
    }
}
