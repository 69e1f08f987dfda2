/*
 * A concrete page built around a BrowserTab. The tab is found under R.id.webview in the inflated
 * layout or passed in directly. The page pushes each event that WebPageController routes to it
 * into the web page through JSBridgeCaller: package states, settings, gift, follow and account
 * changes, generic events, and visibility. It also loads a URL string on show, walks the tab's
 * history on back, and rebuilds the user agent when the network changes. On teardown it detaches
 * the tab from its parent and destroys it.
 */
package cn.brivovia.gamemanager.biz.base.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;

public class BrowserWebPage extends WebPageController {
    public BrowserTab webView;

    public BrowserWebPage(Context context, int layoutId) {
        this(context, layoutId, true);
    }

    /**
     * When bindBrowserTab is false, no lookup is done and webView is left null.
     */
    public BrowserWebPage(Context context, int layoutId, boolean bindBrowserTab) {
        super(context, layoutId);
        if (bindBrowserTab) {
            this.webView = (BrowserTab) findViewById2(R.id.webview);
            // findViewById returns null when the layout lacks that id, so the constructor fails
            // here with a clear message instead of a later NullPointerException.
            if (this.webView == null) {
                throw new IllegalStateException("R.id.webview is not defined.");
            }
        }
    }

    /**
     * The tab is both the root view (so it must be a WebView) and the bridge target.
     */
    public BrowserWebPage(Context context, BrowserTab browserTab) {
        super(context, browserTab);
        this.webView = browserTab;
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController, cn.brivovia.gamemanager.biz.base.webview.BaseWebPage
    public void onShow(Object data) {
        // The super call first reports the page as visible through setTouchScrollEnabled(true),
        // and only then loads the URL. A non-null data that is not a String throws
        // ClassCastException.
        super.onShow(data);
        if (data != null) {
            this.webView.openUrl((String) data);
        }
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.BaseWebPage
    public boolean onBackPressed() {
        // Returning true tells the caller the back press was consumed by web history. False lets
        // the caller handle it.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void callBridge(int gameId, String pkgName, String state, String msgId) {
        JSBridgeCaller.notifyPackageStateChanged(this.webView, gameId, pkgName, state, msgId);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void onPackageStateChanged(int gameId, String pkgName, String state) {
        // This replaces the base version, which would go through callBridge with an empty msgId.
        // Here "{}" is sent as the msgId instead.
        JSBridgeCaller.notifyPackageStateChanged(this.webView, gameId, pkgName, state, "{}");
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void onSettingsChanged(String type) {
        JSBridgeCaller.notifyConfigChanged(this.webView, type);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void updateUserAgent(NetworkState newState) {
        // Network messages can still arrive after destroyWebView has run, so a missing, destroyed
        // or settings-less tab is skipped.
        if (this.webView == null || this.webView.isDestroyed() || this.webView.getSettings() == null) {
            return;
        }
        // The result is the application's default agent, then "; ", then whatever BusinessUtil
        // appends for this context.
        StringBuilder builder = new StringBuilder(this.app.getDefaultUserAgent()).append("; ");
        BusinessUtil.appendUserAgent(this.context2, builder);
        this.webView.getSettings().setUserAgentString(builder.toString());
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void destroyWebView() {
        // The isDestroyed check makes a second MAIN_ACTIVITY_FINISHED harmless.
        if (this.webView == null || this.webView.isDestroyed()) {
            return;
        }
        // The tab is removed from its parent before destroy() so the view hierarchy never holds a
        // destroyed WebView.
        ViewParent vp = this.webView.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeView(this.webView);
        }
        this.webView.destroy();
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.BaseWebPage
    public void resetScroll() {
        // A jump with no animation, which means the scroll-to-top timer guard in WebPageController
        // is not involved.
        scrollToTop(this.webView, false);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void onGiftStateChanged(String state) {
        JSBridgeCaller.notifyGiftStateChanged(this.webView, state);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void onFollowStateChanged(String state) {
        JSBridgeCaller.notifyFollowStateChanged(this.webView, state);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void onWebViewEvent(String type, String data) {
        JSBridgeCaller.callbackEvent(this.webView, type, data, false);
    }

    /**
     * Compares by identity, not by equals().
     */
    public boolean isSameView(WebView webView) {
        return this.webView == webView;
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void setTouchScrollEnabled(boolean enabled) {
        // Touch-scroll state reaches the page as a visibility change: true on show, reshow and
        // resume, false on hide and pause.
        JSBridgeCaller.notifyWebViewVisibleChanged(this.webView, enabled);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void onGiftNewCountChanged() {
        // This event carries no data.
        JSBridgeCaller.callbackEvent(this.webView, "gift_new_count_changed", null, true);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.WebPageController
    public void onAccountStateChanged(String type, String data) {
        super.onAccountStateChanged(type, data);
        // Forwards the type, for example "account_state_changed", with its data string.
        JSBridgeCaller.callbackEvent(this.webView, type, data, true);
    }
}
