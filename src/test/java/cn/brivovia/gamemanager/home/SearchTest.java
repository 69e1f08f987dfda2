package cn.brivovia.gamemanager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.brivovia.gameb.R;

public class SearchTest extends HomeBase {

    String pageName() {
        return page().getClass().getSimpleName();
    }

    void openInput() {
        main.findViewById(R.id.btnSearch).performClick();
        run(500);
        assertEquals("SearchInputPage", pageName());
    }

    /** Typing shows the server's suggestions (a tap opens the game); a submit opens the results and keeps the word. */
    @Test
    public void suggestionsHistoryAndSubmit() throws Exception {
        main = startMain();
        openInput();
        ((EditText) find(R.id.etSearch)).setText("puzzle");
        View[] row = new View[1];
        until(5000, () -> (row[0] = find(find(R.id.lvSearchHistory), R.id.tvKeyword, "Puzzle Garden")) != null);
        ListView list = (ListView) find(R.id.lvSearchHistory);
        list.performItemClick(row[0], 0, 0);
        run(500);
        assertEquals("GameDetailPage2", pageName());
        assertTrue(pageOf(firstWebView(page().getRootView())).contains("gameId=1002"));
        openInput();
        assertTrue(find(find(R.id.lvSearchHistory), R.id.tvKeyword, "Puzzle Garden") != null);
        ((EditText) find(R.id.etSearch)).setText(" garden ");
        find(R.id.btnSearch).performClick();
        run(500);
        assertEquals("SearchWebPage", pageName());
        assertTrue(pageOf(firstWebView(page().getRootView())).endsWith("/search.html?keyword=garden"));
        assertTrue(app.getPreferences().getString("search_history", "").contains("garden"));
    }

    /** Starts the app and submits the keyword from the search input; returns the results page's tab. */
    private WebView resultsTab(String keyword) throws Exception {
        main = startMain();
        openInput();
        ((EditText) find(R.id.etSearch)).setText(keyword);
        find(R.id.btnSearch).performClick();
        run(500);
        return firstWebView(page().getRootView());
    }

    /** The results page's search runs through the app's search task and answers on poll. */
    @Test
    public void resultsPageSearchTask() throws Exception {
        WebView tab = resultsTab("raiders");
        js(tab, "searchGift", "{\"url\":\"/h5/search\",\"data\":\"{\\\"data\\\":{\\\"keyword\\\":\\\"raiders\\\"},\\\"page\\\":{}}\"}");
        String[] result = new String[1];
        until(10000, () -> (result[0] = js(tab, "getSearchResult", null)).contains("\"status\":2"));
        JSONObject list = new JSONObject(result[0]).getJSONObject("result").getJSONObject("data");
        assertEquals("Star Raiders", list.getJSONArray("list").getJSONObject(0).getString("name"));
    }

    /** An empty submit stays on the input page; the clear button, once confirmed, empties the history. */
    @Test
    public void emptySubmitAndClearHistory() throws Exception {
        app.getPreferences().edit().putString("search_history", "raiders`lanes").commit();
        main = startMain();
        openInput();
        find(R.id.etSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        run(300);
        assertEquals("SearchInputPage", pageName());
        find(R.id.btnClearHistory).performClick();
        run(300);
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.messageBoxBtn2).performClick();
        run(300);
        assertEquals("", app.getPreferences().getString("search_history", ""));
        assertEquals(0, ((ListView) find(R.id.lvSearchHistory)).getCount());
    }

    /** A search the server has no answer for (HTTP 404) ends with status -1, so the page stops polling. */
    @Test
    public void failedSearchEndsWithError() throws Exception {
        WebView tab = resultsTab("raiders");
        js(tab, "searchGift", "{\"url\":\"/missing.html\",\"data\":\"{\\\"data\\\":{},\\\"page\\\":{}}\"}");
        String[] result = new String[1];
        until(10000, () -> !(result[0] = js(tab, "getSearchResult", null)).contains("\"status\":1"));
        assertEquals(-1, new JSONObject(result[0]).getInt("status"));
    }
}
