package cn.brivovia.gamemanager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import cn.brivovia.gamemanager.biz.main.HotGamePanel;
import cn.brivovia.gamemanager.biz.main.NavigationPanel;
import cn.brivovia.gamemanager.model.db.BookmarkDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gameb.R;

public class WebPagesTest extends HomeBase {

    String pageName() {
        return page().getClass().getSimpleName();
    }

    WebView categoriesTab() throws Exception {
        main = startMain();
        main.findViewById(R.id.rbBottomCategories).performClick();
        run(500);
        // The link rules are read once, when the first http link is seen: after the server's config.
        until(10000, () -> FlexParams.getString("url_direct_rule") != null);
        assertTrue(FlexParams.getString("url_direct_rule") != null);
        return firstWebView(find(R.id.flContentContainer));
    }

    void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(300);
    }

    /** OpenWindow shows a page by its type; a "blank" window is a dialog that answers by callbackId. */
    @Test
    public void openWindowShowsPagesAndDialogAnswers() throws Exception {
        WebView tab = categoriesTab();
        js(tab, "openWindow", "{\"url\":\"/category/detail.html?pageType=category_detail&category=Puzzle\"}");
        run(500);
        assertEquals("CategoryDetailPage", pageName());
        WebView list = firstWebView(page().getRootView());
        assertTrue(pageOf(list), pageOf(list).matches("file://.*/category/detail.html\\?.*category=Puzzle.*"));
        // A page from a file: URL reaches other origins only through the app's XMLHttpRequest bridge.
        assertFalse(list.getSettings().getAllowUniversalAccessFromFileURLs());
        js(list, "openWindow", "{\"url\":\"/game/detail.html?gameId=1002\",\"target\":\"blank\",\"callbackId\":\"7\","
                + "\"options\":{\"width\":200,\"height\":200}}");
        run(500);
        assertEquals("WebDialog", pageName());
        WebView dialog = firstWebView(page().getRootView());
        assertTrue(pageOf(dialog).contains("/game/detail.html?gameId=1002"));
        js(dialog, "closeWindow", "{\"picked\":1002}");
        run(500);
        assertEquals("CategoryDetailPage", pageName());
        assertTrue(loadsOf(list).contains("javascript:JSBridge.onCallback(7,{\"picked\":1002})"));
    }

    /** Each page type a page can open shows its own page with the page's URL. */
    @Test
    public void pageTypesOpenTheirPages() throws Exception {
        WebView tab = categoriesTab();
        String[][] cases = {
            {"{\"url\":\"/collection/crack.html?pageType=collection_crack\"}", "CollectionPage", "/collection/crack.html"},
            {"{\"url\":\"/album/detail.html?columnId=5\"}", "SpecialPage", "/album/detail.html?columnId=5"},
            {"{\"url\":\"/netgame/event.html?pageType=game_event\"}", "CalendarTabPage", "/netgame/event"},
            {"{\"url\":\"/article/detail.html?pageType=game_article&id=9001\"}", "SpecialDownloadPage", "/article/detail.html"},
            {"{\"url\":\"/game/detail.html?gameId=1001\",\"target\":\"fullscreen\"}", "JsonUnwrapPage", "/game/detail.html"},
            {"{\"url\":\"http://127.0.0.1:18080/web/a.html\",\"target\":\"fullscreen\"}", "SimpleJsonPage", "/web/a.html"},
            {"{\"url\":\"http://127.0.0.1:18080/web/b.html?pageType=remote\"}", "RemotePage", "/web/b.html"},
        };
        for (String[] c : cases) {
            js(tab, "openWindow", c[0]);
            run(500);
            assertEquals(c[0], c[1], pageName());
            String url = pageOf(firstWebView(page().getRootView()));
            assertTrue(c[0] + " " + url, url != null && url.contains(c[2]));
            back();
        }
    }

    /** Tapping outside a "blank" window closes it, and the owner's callback still gets an (empty) answer. */
    @Test
    public void dialogClosedOutsideAnswersEmpty() throws Exception {
        WebView tab = categoriesTab();
        js(tab, "openWindow", "{\"url\":\"/game/detail.html?gameId=1001\",\"target\":\"blank\",\"callbackId\":\"3\"}");
        run(500);
        assertEquals("WebDialog", pageName());
        find(R.id.web_dialog_background).performClick();
        run(500);
        assertTrue(page().getClass().getSimpleName(), page() == main.getCurrentPage() && !(pageName().equals("WebDialog")));
        assertTrue(loadsOf(tab).contains("javascript:JSBridge.onCallback(3,{})"));
    }

    /** With the server's url_direct_rule, links open the detail page or start a download. */
    @Test
    public void linksRouteByServerRules() throws Exception {
        WebView tab = categoriesTab();
        WebViewClient client = shadowOf(tab).getWebViewClient();
        // A link no rule takes opens in the forum page (the process's first link also loads the rules).
        client.shouldOverrideUrlLoading(tab, "http://127.0.0.1:18080/bbs/1.html");
        run(500);
        assertEquals("ForumPage", pageName());
        back();
        client.shouldOverrideUrlLoading(tab, "http://127.0.0.1:18080/game/detail_1002.html");
        run(500);
        assertEquals("GameDetailPage2", pageName());
        assertTrue(pageOf(firstWebView(page().getRootView())).contains("/game/detail.html?gameId=1002"));
        back();
        client.shouldOverrideUrlLoading(tab, "http://127.0.0.1:18080/game/downs_1004.html");
        until(15000, () -> downloading(1004, "com.brivovia.kingdomcards"));
        assertTrue(downloading(1004, "com.brivovia.kingdomcards"));
    }

    /** A page with an anchor that fails to load loads its address without the anchor, then itself 400 ms later. */
    @Test
    public void failedAnchorPageIsRetried() throws Exception {
        WebView tab = categoriesTab();
        String url = "http://127.0.0.1:18080/web/a.html#top";
        long start = System.currentTimeMillis();
        shadowOf(tab).getWebViewClient().onReceivedError(tab, WebViewClient.ERROR_CONNECT, "failed", url);
        assertTrue(System.currentTimeMillis() - start < 300);
        assertEquals("http://127.0.0.1:18080/web/a.html", pageOf(tab));
        run(600);
        assertEquals(url, pageOf(tab));
    }

    WebView openForum() {
        GridView nav = (GridView) panelOf(panelOf(page().getRootView(), NavigationPanel.class), GridView.class);
        nav.performItemClick(nav.getChildAt(7), 7, 7);
        run(500);
        assertEquals("ForumPage", pageName());
        WebView w = firstWebView(page().getRootView());
        // The engine reports the page loaded.
        shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
        return w;
    }

    /** The forum page's bookmark box adds and removes the page's bookmark. */
    @Test
    public void forumBookmarkBox() throws Exception {
        main = startMain();
        String url = openForum().getUrl();
        assertTrue(url, url.endsWith("/forum.html"));
        BookmarkDao dao = ServiceLocator.get(BookmarkDao.class);
        CheckBox box = (CheckBox) find(R.id.cbBrowserBookmark);
        box.setPressed(true);
        box.performClick();
        assertTrue(dao.isBookmarked(url));
        box.performClick();
        assertFalse(dao.isBookmarked(url));
    }

    /** A bookmarked page shows the box checked when loaded again, and that doesn't touch the bookmark. */
    @Test
    public void bookmarkedPageShowsChecked() throws Exception {
        main = startMain();
        BookmarkDao dao = ServiceLocator.get(BookmarkDao.class);
        String url = openForum().getUrl();
        back();
        dao.addBookmark("Forum", url);
        openForum();
        assertTrue(((CheckBox) find(R.id.cbBrowserBookmark)).isChecked());
        assertEquals(1, dao.getAllBookmarks().size());
    }

    /** A new download shows the popup; after it closes, a gift tip shows for a game with gifts. */
    @Test
    public void newDownloadPopupThenGiftTip() throws Exception {
        main = startMain();
        View cell = (View) inPanel(HotGamePanel.class, R.id.tvAppName, "Star Raiders").getParent();
        find(cell, R.id.btnItemButton, null).performClick();
        ShadowApplication sa = shadowOf(app);
        until(5000, () -> sa.getLatestPopupWindow() != null);
        PopupWindow popup = sa.getLatestPopupWindow();
        assertTrue(popup.isShowing());
        until(15000, () -> sa.getLatestPopupWindow() != popup);
        View tip = sa.getLatestPopupWindow().getContentView();
        assertTrue(textIn(tip).contains("[Star Raiders]"));
    }

    static String textIn(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(textIn(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
