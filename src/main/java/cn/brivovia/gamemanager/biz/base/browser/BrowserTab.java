package cn.brivovia.gamemanager.biz.base.browser;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

import java.util.Map;

/**
 * 承载本地模板页和JS桥的WebView。file URL 先经 UrlMapping 映射再加载；销毁后不再加载任何URL。
 */
public class BrowserTab extends WebView {

    private static final OnLongClickListener LONG_CLICK_BLOCKER = new ConsumingLongClickListener();

    /** 上次通知触底时的内容高度，0 表示还未通知过 */
    private float lastContentHeight;
    private int bottomThreshold;
    /** reload 后的第一次触底不通知 */
    private boolean reloading;
    private boolean destroyed;
    private UrlMapping urlMapping;
    private boolean shouldHandleUrlDirection = true;
    /** 上次加载出错（由 RetryWebViewClient 设置），新的加载开始时清除 */
    boolean loadFailed;

    /**
     * 不做初始化，由调用者调用 initWebView。
     */
    public BrowserTab(Context context) {
        super(context);
    }

    public BrowserTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(RetryWebViewClient.getInstance(), AppWebChromeClient.getInstance());
    }

    public BrowserTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(RetryWebViewClient.getInstance(), AppWebChromeClient.getInstance());
    }

    public BrowserTab(Context context, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        super(context);
        initWebView(webViewClient, webChromeClient);
    }

    /** view 是否为 BrowserTab */
    public static boolean isBrowserTab(WebView view) {
        return view instanceof BrowserTab;
    }

    /** 同 isBrowserTab */
    public static boolean isTab(WebView view) {
        return view instanceof BrowserTab;
    }

    /** view 为 BrowserTab 且处理url定向时返回 true */
    public static boolean shouldDirectUrl(WebView view) {
        return view instanceof BrowserTab && ((BrowserTab) view).getShouldHandleUrlDirection();
    }

    public boolean getShouldHandleUrlDirection() {
        return shouldHandleUrlDirection;
    }

    public void setShouldHandleUrlDirection(boolean shouldHandleUrlDirection) {
        this.shouldHandleUrlDirection = shouldHandleUrlDirection;
    }

    public void initWebView(WebViewClient webViewClient, WebChromeClient webChromeClient) {
        urlMapping = BrivoViaClientApplication.instance().getUrlMapping();
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        BusinessUtil.configureWebView(this);
        setSoundEffectsEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        setLongClickable(false);
        setOnLongClickListener(LONG_CLICK_BLOCKER);
    }

    /**
     * 只有第一次调用生效：让页面通过JS桥回调 hackDestroyWebView，稍后由 performAction 真正销毁。
     */
    @Override
    public void destroy() {
        if (!destroyed) {
            destroyed = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                super.loadUrl("javascript:JSBridge.callNative('BrivoViaClient', 'hackDestroyWebView')");
            } else {
                doDestroy();
            }
        }
    }

    public void doDestroy() {
        super.stopLoading();
        super.destroy();
    }

    /** hackDestroyWebView 延迟执行的动作 */
    public void performAction() {
        doDestroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    @Override
    public void loadUrl(String url) {
        if (!destroyed && url != null) {
            if (!url.startsWith("javascript:")) {
                loadFailed = false;
            }
            try {
                super.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        if (!destroyed && url != null) {
            loadFailed = false;
            try {
                super.loadUrl(url, headers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String mapUrl(String url) {
        if (url.startsWith("file")) {
            if (urlMapping == null) {
                urlMapping = BrivoViaClientApplication.instance().getUrlMapping();
            }
            url = urlMapping.lookup(url);
        }
        return url;
    }

    /**
     * 映射 file URL 后加载。
     */
    public void loadUrlResolved(String url) {
        if (!destroyed && url != null) {
            loadUrl(mapUrl(url));
        }
    }

    /**
     * 映射 file URL 后带请求头加载。
     */
    public void loadUrlExt(String url, Map params) {
        if (!destroyed && url != null) {
            loadUrl(mapUrl(url), params);
        }
    }

    /** 同 loadUrlResolved */
    public void openUrl(String url) {
        loadUrlResolved(url);
    }

    /** 同 loadUrlResolved */
    public void loadPage(String url) {
        loadUrlResolved(url);
    }

    /** 同 loadUrlResolved */
    public void a(String url) {
        loadUrlResolved(url);
    }

    /** 同 loadUrlResolved */
    public void loadPageUrl(String url) {
        loadUrlResolved(url);
    }

    /** 同 loadUrlExt */
    public void loadPage(String url, Map extras) {
        loadUrlExt(url, extras);
    }

    /** 同 loadUrlExt */
    public void loadPageWithHeaders(String url, Map extras) {
        loadUrlExt(url, extras);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);
            float contentHeight = getContentHeight() * getScale();
            // 同一内容高度只通知一次
            if (lastContentHeight != contentHeight
                    && contentHeight <= getScrollY() + getHeight() + bottomThreshold) {
                if (!reloading) {
                    JSBridgeCaller.notifyPageScrollBottom(this);
                    lastContentHeight = contentHeight;
                } else {
                    reloading = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
        lastContentHeight = 0f;
        reloading = true;
        try {
            super.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 设置页面触底通知的阈值（像素） */
    public void setHitPageBottomThreshold(int threshold) {
        this.lastContentHeight = 0f;
        this.bottomThreshold = threshold;
    }
}
