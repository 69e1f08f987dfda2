/*
 * A browser tab that blocks long presses, maps file URLs through the app's URL mapping, and goes
 * on working after it is destroyed. A destroyed flag, set once, makes every later load do nothing.
 * On newer platforms destroy only sends a bridge call, while doDestroy holds the direct
 * stop-and-destroy steps. Scrolling is watched so that page JavaScript is told once per content
 * height when the bottom is reached. Reloads and threshold changes reset that state.
 */
package cn.brivovia.gamemanager.biz.account.common.webpage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.RetryWebViewClient;
import cn.brivovia.gamemanager.biz.base.browser.UrlMapping;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.Map;

public class AccountWebView extends BrowserTab {
    /**
     * Shared by all instances; it holds no state.
     */
    private static final OnLongClickListener LONG_CLICK_BLOCKER = new LongClickBlocker();

    /**
     * Scaled content height at the last bottom notification; another is sent only once the height
     * differs from this.
     */
    private float lastContentHeight;
    /**
     * Extra pixels below the viewport that still count as reaching the bottom.
     */
    private int bottomThreshold;
    /**
     * Set by reload so that the first bottom hit afterwards is swallowed rather than notified.
     */
    private boolean reloading;
    private boolean destroyed = false;
    /**
     * Set by initWebView; loadUrlResolved fetches it lazily when initWebView has not run.
     */
    private UrlMapping urlResolver;

    private boolean shouldHandleUrlDirection = true;

    /**
     * 是否处理url定向（url direction）。
     *
     * @return If url direction is handled
     */
    @Override
    public boolean getShouldHandleUrlDirection() {
        return shouldHandleUrlDirection;
    }

    /**
     * Whether if url direction should be handled or not.
     *
     * @param shouldHandleUrlDirection If url direction should be handled
     */
    @Override
    public void setShouldHandleUrlDirection(boolean shouldHandleUrlDirection) {
        this.shouldHandleUrlDirection = shouldHandleUrlDirection;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void initWebView(WebViewClient webViewClient, WebChromeClient webChromeClient) {
        urlResolver = BrivoViaClientApplication.instance().getUrlMapping();
        // getColor(int) is deprecated, hence the suppression above.
        setBackgroundColor(getContext().getResources().getColor(R.color.light_gray2));
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        BusinessUtil.configureWebView(this);

        setSoundEffectsEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes the JavaScript object the platform registers under this name; the call
            // exists only from API 11.
            removeJavascriptInterface("searchBoxJavaBridge_");
        }

        setLongClickable(false);
        // Setting a long-click listener makes the view long-clickable again, so this blocker
        // returning true is what consumes long presses.
        setOnLongClickListener(LONG_CLICK_BLOCKER);
    }

    @Override
    public void destroy() {
        if (!destroyed) {
            // Set before teardown starts so that loads issued from now on are ignored.
            destroyed = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                // Uses super.loadUrl because this class's loadUrl refuses once destroyed is true;
                // the teardown itself is left to the bridge handler.
                super.loadUrl("javascript:JSBridge.callNative('BrivoViaClient', 'hackDestroyWebView')");
            } else {
                super.stopLoading();
                super.destroy();
            }
        }
    }

    @Override
    public void doDestroy() {
        // Ignores the destroyed flag, so it tears down even after destroy has set it.
        super.stopLoading();
        super.destroy();
        if (Logger.isDebugEnabled()) {
            Logger.debug(">>>>> AccountWebView.doDestroy() called");
        }
    }

    @Override
    public void loadUrl(String url) {
        // Null URLs and loads after destroy are dropped; exceptions from the platform are printed
        // and swallowed.
        if (!destroyed && url != null) {
            try {
                super.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理可能的内部协议等，在这里转化为真实URL并加载.
     *
     * @param url url to load
     * @param params request params
     */
    @Override
    public void loadUrlExt(String url, Map params) {
        if (!destroyed && url != null) {
            if (Logger.isDebugEnabled()) {
                Logger.info("devuser: AccountWebView loadUrlExt: " + url + ", " + params);
            }
            // These three URLs are not loaded; instead they post POP_PAGE with arg1 3 to the app's
            // message pump.
            if (url.equals("ext:cs:setting") || url.equals("http://www.gamesite.example/") || url.equals("http://gamesite.example/")) {
                BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.POP_PAGE, null, 3);
            } else {
                // This path relies on initWebView having set urlResolver, unlike loadUrlResolved,
                // which fetches it on demand.
                if (url.startsWith("file")) {
                    url = urlResolver.lookup(url);
                }
                try {
                    if (Logger.isDebugEnabled()) {
                        Logger.info("devuser: AccountWebView loadUrl1: " + url + ", " + params);
                    }
                    loadUrl(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadUrlResolved(String url) {
        if (!destroyed && url != null) {
            if (url.startsWith("file")) {
                // Covers views built with initDefault false, where initWebView never ran.
                if (urlResolver == null) {
                    urlResolver = BrivoViaClientApplication.instance().getUrlMapping();
                }
                url = urlResolver.lookup(url);
            }
            try {
                if (Logger.isDebugEnabled()) {
                    Logger.info(">>>> loadUrl2: " + url);
                }
                // Goes through this class's loadUrl, so the destroyed and null checks apply again.
                loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);
            boolean scrolledToBottom = false;
            // getContentHeight is unscaled; multiplying by the scale gives pixels comparable with
            // scrollY and getHeight.
            float contentHeight = getContentHeight() * getScale();
            if (lastContentHeight != contentHeight) {
                // Example: content 2000 at scale 1.5 gives 3000; with scrollY 2150, height 800 and
                // threshold 50, 3000 <= 3000 counts as the bottom.
                if (contentHeight <= getScrollY() + getHeight() + bottomThreshold) {
                    scrolledToBottom = true;
                }
            }
            if (scrolledToBottom) {
                // While reloading, the hit is suppressed and the flag cleared without recording
                // the height, so the next bottom hit does notify.
                if (!reloading) {
                    JSBridgeCaller.notifyPageScrollBottom(this);
                    // Recording the height keeps further scrolling silent until the content height
                    // changes.
                    lastContentHeight = contentHeight;
                } else {
                    // 抑制此次scroll事件
                    reloading = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
        // Clearing both lets the reloaded page earn a fresh notification after the one suppressed
        // hit.
        lastContentHeight = 0f;
        reloading = true;
        try {
            super.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHitPageBottomThreshold(int threshold) {
        // Clearing the last height lets the new threshold trigger a notification even at the
        // current height.
        this.lastContentHeight = 0f;
        this.bottomThreshold = threshold;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public AccountWebView(Context context) {
        this(context, true);
    }

    public AccountWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views inflated from XML always get the shared retry and chrome clients.
        initWebView(RetryWebViewClient.getInstance(), AppWebChromeClient.getInstance());
    }

    public AccountWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(RetryWebViewClient.getInstance(), AppWebChromeClient.getInstance());
    }

    public AccountWebView(Context context, boolean initDefault) {
        super(context);
        // With initDefault false, nothing from initWebView is applied until it is called.
        if (initDefault) {
            initWebView(RetryWebViewClient.getInstance(), AppWebChromeClient.getInstance());
        }
    }

    public AccountWebView(Context context, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        super(context);
        initWebView(webViewClient, webChromeClient);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            // Exceptions from the platform's touch handling are printed, and the event is then
            // reported as not handled.
            b = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

}
