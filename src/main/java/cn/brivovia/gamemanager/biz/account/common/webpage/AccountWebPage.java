/*
 * Wraps an AccountWebView taken from the page layout and maps the page controller's lifecycle and
 * app events onto it. Data passed to onShow is loaded as a URL, and back presses step through the
 * web history. Package, settings, gift, follow, account and generic events go to page JavaScript
 * through JSBridgeCaller. destroyWebView detaches the view from its parent before destroying it.
 */
package cn.brivovia.gamemanager.biz.account.common.webpage;

import android.content.Context;
import android.view.ViewGroup;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.biz.base.webview.WebPageController;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;

/**
 * 包含webview的条目视图类 <br>
 * 提供了一些webview常用操作的逻辑方法
 *
 */
public class AccountWebPage extends WebPageController {

    /**
     * Stays null when constructed with initWebView false; only updateUserAgent and destroyWebView
     * check for that.
     */
    public AccountWebView webView;

    public AccountWebPage(Context context, int resId) {
        this(context, resId, true);
    }

    public AccountWebPage(Context context, int resId, boolean initWebView) {
        super(context, resId);
        if (initWebView) {
            // The layout given by resId must contain a view with id webview of type
            // AccountWebView; a missing one fails here at construction.
            webView = (AccountWebView) findViewById2(R.id.webview);
            if (webView == null) {
                throw new IllegalStateException("R.id.webview is not defined.");
            }
        }
    }

    @Override
    public void onShow(Object data) {
        if (data != null) {
            // data must be a String URL; the view maps file URLs through its resolver before
            // loading.
            webView.loadUrlResolved((String) data);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean back = false;
        // Returns true only when there was history to pop, so otherwise the caller handles the
        // back press.
        if (webView.canGoBack()) {
            webView.goBack();
            back = true;
        }
        return back;
    }

    @Override
    public void callBridge(int what, String msg1, String msg2, String msg3) {
        JSBridgeCaller.notifyPackageStateChanged(webView, what, msg1, msg2, msg3);
    }

    @Override
    public void onPackageStateChanged(int pkgWhat, String packageName, String pkgState) {
        // Package events always pass an empty JSON object as the last argument, where callBridge
        // passes the caller's value.
        JSBridgeCaller.notifyPackageStateChanged(webView, pkgWhat, packageName, pkgState, "{}");
    }

    @Override
    public void onSettingsChanged(String action) {
        JSBridgeCaller.notifyConfigChanged(webView, action);
    }

    @Override
    public void updateUserAgent(NetworkState networkState) {

        if (webView == null || webView.isDestroyed() || webView.getSettings() == null) {
            return;
        }
        // The result is the app default agent, then "; ", then whatever BusinessUtil appends for
        // this context.
        StringBuilder userAgent = new StringBuilder(app.getDefaultUserAgent());
        userAgent.append("; ");
        BusinessUtil.appendUserAgent(this.context2, userAgent);
        webView.getSettings().setUserAgentString(userAgent.toString());
    }

    @Override
    public void destroyWebView() {
        if (webView != null && !webView.isDestroyed()) {
            // AccountWebView.destroy may only start the teardown, so the view is detached first.
            ViewGroup vg = (ViewGroup) webView.getParent();
            if (vg != null) {
                vg.removeView(webView);
            }
            this.webView.destroy();
        }
    }

    @Override
    public void setTouchScrollEnabled(boolean flag) {

    }

    @Override
    public void resetScroll() {
        scrollToTop(this.webView, false);
    }

    @Override
    public void onGiftStateChanged(String giftData) {
        JSBridgeCaller.notifyGiftStateChanged(this.webView, giftData);
    }

    @Override
    public void onAccountStateChanged(String state, String data) {
        // Base handling runs before the page's JavaScript hears of the new state.
        super.onAccountStateChanged(state, data);

        JSBridgeCaller.callbackEvent(webView, state, data, false);
    }

    @Override
    public void onFollowStateChanged(String data) {
        JSBridgeCaller.notifyFollowStateChanged(webView, data);
    }

    @Override
    public void onWebViewEvent(String action, String json) {
        JSBridgeCaller.callbackEvent(this.webView, action, json, false);
    }
}
