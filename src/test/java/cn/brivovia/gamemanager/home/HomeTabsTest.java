/*
 * Robolectric tests that drive the main screen through clicks and check which page, tab or state
 * results. Before each test, HomeBase sets up a device with Wi-Fi and a card. Each test then
 * stores startMain() in main, because page() and find(id) both read main's current page. Waits are
 * either a fixed run(ms) or until(), which polls a condition until it holds or time runs out. Page
 * checks use pageOf, which ignores javascript: calls and reads the last real page URL loaded into
 * a web view.
 */
package cn.brivovia.gamemanager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;

import cn.brivovia.gamemanager.biz.gamedetail.MainPage;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.main.HotGamePanel;
import cn.brivovia.gamemanager.biz.main.NewGameExpectPanel;
import cn.brivovia.gamemanager.biz.main.NetGameRankPanel;
import cn.brivovia.gamemanager.module.cache.ImageLoadCallback;
import cn.brivovia.gamemanager.module.cache.ImageLoader;
import cn.brivovia.gameb.R;

public class HomeTabsTest extends HomeBase {

    /** Each bottom tab shows its page; the web tabs load their templates. */
    @Test
    public void bottomTabsSwitchPages() throws Exception {
        main = startMain();
        // The page current at start is kept, and its tab state is read after each bottom-tab
        // click.
        MainPage home = (MainPage) page();
        main.findViewById(R.id.rbBottomCategories).performClick();
        run(500);
        assertTrue(home.isCategorySelected());
        // The content container can hold several views; firstWebView takes the first WebView in
        // depth-first order, and its page URL must end with the tab's template file.
        assertTrue(pageOf(firstWebView(find(R.id.flContentContainer))).endsWith("/category.html"));
        main.findViewById(R.id.rbBottomRank).performClick();
        run(500);
        assertEquals(R.id.rbBottomRank, home.getSelectedTabId());
        // The rank URL carries a tab=1 query, so it is matched with contains rather than endsWith.
        assertTrue(pageOf(firstWebView(find(R.id.flContentContainer))).contains("/rank.html?tab=1"));
        main.findViewById(R.id.rbBottomNetGame).performClick();
        run(500);
        assertTrue(home.isNetGameSelected());
        assertTrue(pageOf(firstWebView(find(R.id.flContentContainer))).endsWith("/netgame.html"));
        main.findViewById(R.id.rbBottomMyGames).performClick();
        run(500);
        assertEquals(R.id.rbBottomMyGames, home.getSelectedTabId());
        main.findViewById(R.id.rbBottomHome).performClick();
        run(500);
        assertTrue(home.isHomeSelected());
    }

    /** The home panels show the prefetched games; the online chart's "more" opens the rank tab. */
    @Test
    public void panelsShowGamesAndMoreOpensRank() throws Exception {
        main = startMain();
        // inPanel scrolls to the panel, nudges it 2 px so scrolling stops and the panel loads,
        // then polls for up to 15 s; on timeout it returns null, which this assert catches.
        assertNotNull(inPanel(HotGamePanel.class, R.id.tvAppName, "Star Raiders"));
        // With null text, any view with the tvMore id matches.
        View more = inPanel(NetGameRankPanel.class, R.id.tvMore, null);
        more.performClick();
        run(1000);
        assertEquals(R.id.rbBottomRank, ((MainPage) page()).getSelectedTabId());
    }

    /** Following a game in the awaited-games panel adds it to the followed games. */
    @Test
    public void awaitedGameFollow() throws Exception {
        main = startMain();
        // The name view's grandparent is the cell, so the follow button searched next belongs to
        // this game, not to the first cell in the panel.
        View cell = (View) inPanel(NewGameExpectPanel.class, R.id.tvAppName, "Kingdom Cards").getParent().getParent();
        find(cell, R.id.btnItemButton, null).performClick();
        run(500);
        // 1004 is the game id of Kingdom Cards in the test data.
        assertTrue(InterestedGameManager.getInstance().isInterested(1004));
    }

    /** A grid cell's download button starts the download; the header shows the badge. */
    @Test
    public void gridDownloadButtonStartsDownload() throws Exception {
        main = startMain();
        // In the hot-game grid, the name view's direct parent is already the whole cell.
        View cell = (View) inPanel(HotGamePanel.class, R.id.tvAppName, "Turbo Lanes").getParent();
        find(cell, R.id.btnItemButton, null).performClick();
        // downloading requires stored bytes, not just the record, because the record is written
        // before the download service starts.
        until(15000, () -> downloading(1003, "com.brivovia.turbolanes"));
        assertTrue(downloading(1003, "com.brivovia.turbolanes"));
        until(3000, () -> main.findViewById(R.id.ivDownloadIcon).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivDownloadIcon).getVisibility());
    }

    /** The header's menu button opens the side menu; its entries open their pages. */
    @Test
    public void headerMenuAndSideMenuEntries() throws Exception {
        main = startMain();
        // The sliding menu must be showing before its entries are clicked.
        main.findViewById(R.id.slidingMenuBtn).performClick();
        run(500);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.getSlidingMenu().getSlidingMenu().findViewById(R.id.about_lv).performClick();
        run(500);
        assertEquals("AboutPage", page().getClass().getSimpleName());
        // Opening an entry's page also closes the menu.
        assertTrue(!main.getSlidingMenu().isMenuShowing());
        // Builds a back key-down event: action 0 is ACTION_DOWN and key code 4 is KEYCODE_BACK.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, 4));
        run(300);
        main.getSlidingMenu().getSlidingMenu().findViewById(R.id.favorite_lv).performClick();
        run(500);
        assertEquals("FavoritePage", page().getClass().getSimpleName());
    }

    /** The header's search button opens the search input page. */
    @Test
    public void headerSearchOpensSearchInput() throws Exception {
        main = startMain();
        main.findViewById(R.id.btnSearch).performClick();
        run(500);
        assertEquals("SearchInputPage", page().getClass().getSimpleName());
    }

    /** A banner image evicted by its URL is no longer cached at the size it was loaded at. */
    @Test
    public void evictedImageIsLoadedAgain() throws Exception {
        main = startMain();
        String url = "http://127.0.0.1:18080/files/img/7.png";
        boolean[] loaded = {false};
        // Only success sets the flag, so a failed load lets until() run its full 5 s and the next
        // assert fails.
        ImageLoadCallback callback = new ImageLoadCallback() {
            public void onLoaded(String u, Drawable d) {
                loaded[0] = true;
            }

            public void onFailed(String u, Drawable d) {
            }
        };
        // The first call starts the load at 48×48; the callback reports when it is done.
        ImageLoader.loadBitmap(url, callback, 48, 48, 0);
        until(5000, () -> loaded[0]);
        // Once loaded, the same URL and size return a drawable straight away.
        assertNotNull(ImageLoader.loadBitmap(url, callback, 48, 48, 0));
        ImageLoader.evictBitmap(url);
        // After eviction, the same call returns null again because nothing is cached at that size.
        assertNull(ImageLoader.loadBitmap(url, callback, 48, 48, 0));
    }
}
