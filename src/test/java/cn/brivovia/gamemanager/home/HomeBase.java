package cn.brivovia.gamemanager.home;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

/** Home-area tests: a device with Wi-Fi and a card, the main screen, views, and the page bridge. */
@Config(shadows = HomeBase.PageWebView.class)
abstract class HomeBase extends AppTest {
    /** A WebView whose URL, as on a device, is its page's and not that of a javascript: call made into it. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        String page;
        final java.util.List<String> loads = new java.util.ArrayList<>();

        @Implementation
        protected void loadUrl(String url, java.util.Map<String, String> headers) {
            loads.add(url);
            if (!url.startsWith("javascript:")) {
                page = url;
            }
            super.loadUrl(url, headers);
        }

        @Implementation
        protected String getUrl() {
            return page != null ? page : super.getUrl();
        }

        @Implementation
        protected String getOriginalUrl() {
            return getUrl();
        }
    }

    /** All URLs (pages and javascript: calls) loaded into the web view. */
    static java.util.List<String> loadsOf(WebView w) {
        return ((PageWebView) Shadow.extract(w)).loads;
    }

    /** The last page (not javascript: call) the web view loaded. */
    static String pageOf(WebView w) {
        return ((PageWebView) Shadow.extract(w)).page;
    }

    MainActivity main;

    @Before
    public void device() {
        wifiAndCard();
    }

    /**
     * Whether the download service has stored bytes of the game's APK (the row alone is written
     * before the hand-off to the service).
     */
    static boolean downloading(int gameId, String pkg) {
        DownloadRecord r = ((DownloadDao) ServiceLocator.get(DownloadDao.class)).getAppRecord(gameId, pkg);
        return r != null && r.downloadedSize > 0;
    }

    BaseWebPage page() {
        return main.getCurrentPage();
    }

    void until(long millis, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            run(100);
        }
    }

    /** The first shown view under root that has the id (and, if text is given, that text). */
    static View find(View root, int id, String text) {
        if (!root.isShown() && root.getParent() != null && ((View) root.getParent()).isShown()) {
            return null;
        }
        if (root.getId() == id && (text == null
                || root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    View find(int id) {
        return find(page().getRootView(), id, null);
    }

    /** What the page's JSBridge.call(method, args) gets back from prompt(). */
    static String js(WebView tab, String method, String args) {
        String[] out = new String[1];
        JsPromptResult result = new JsPromptResult(r -> out[0] = ((JsPromptResult) r).getStringResult());
        String msg = "{\"clz\":\"BrivoViaClient\",\"method\":\"" + method + "\"" + (args == null ? "" : ",\"args\":" + args) + "}";
        AppWebChromeClient.getInstance().onJsPrompt(tab, tab.getUrl(), msg, "", result);
        return out[0];
    }

    /** The first view under the panel class with the id and text, once scrolled to and loaded. */
    View inPanel(Class<?> panel, int id, String text) {
        // Panels load when they come into view once scrolling stops (a last move of a few px).
        View p0 = panelOf(page().getRootView(), panel);
        View scroll = (View) p0.getParent().getParent();
        scroll.scrollTo(0, p0.getTop() - 2);
        scroll.scrollBy(0, 2);
        View[] found = new View[1];
        until(15000, () -> {
            View p = panelOf(page().getRootView(), panel);
            return p != null && (found[0] = find(p, id, text)) != null;
        });
        return found[0];
    }

    static View panelOf(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View p = panelOf(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    static WebView firstWebView(View v) {
        return (WebView) panelOf(v, WebView.class);
    }
}
