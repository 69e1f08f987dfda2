/*
 * Drives the game detail page through both its native widgets and its web view. openDetail starts
 * the main activity, navigates to the detail page, checks the page class and the loaded template,
 * then calls setPackageInfo with the game's download JSON as the template would. The tests click
 * the page's controls and wait on the app's DAOs or on the stub ApiServer's lists of comments and
 * reports. Each test takes a count before it acts, so its assertions hold whatever earlier tests
 * stored on the shared server.
 */
package cn.brivovia.gamemanager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.model.db.FavoriteDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gameb.R;
import stubs.ApiServer;

public class GameDetailTest extends HomeBase {
    static final int GAME = 1002;

    /** Opens the game's detail page; its template hands the download object to the bridge. */
    WebView openDetail() throws Exception {
        return openDetail(GAME);
    }

    /**
     * The game id selects the detail JSON from the stub server's game/detail answer; commentRules
     * passes 1001, so the comment limit it tests is not reached by commentIsPosted's comment on
     * 1002.
     */
    WebView openDetail(int game) throws Exception {
        main = startMain();
        PageNavigator.openGameDetail(game);
        run(500);
        assertEquals("GameDetailPage2", page().getClass().getSimpleName());
        WebView tab = firstWebView(page().getRootView());
        assertTrue(pageOf(tab).contains("/game/detail.html"));
        // The run after this call gives the app time to handle the JavaScript call before a test
        // clicks a native button.
        js(tab, "setPackageInfo", h5("game/detail", "{\"gameId\":" + game + "}").getJSONObject("download").toString());
        run(500);
        return tab;
    }

    /** The detail page's download button starts the game's download. */
    @Test
    public void detailDownloadButtonStartsDownload() throws Exception {
        openDetail();
        find(R.id.btnDownload).performClick();
        // until's result is ignored, and the assert repeats the check, so a timeout fails the test
        // at this line.
        until(15000, () -> downloading(GAME, "com.brivovia.puzzlegarden"));
        assertTrue(downloading(GAME, "com.brivovia.puzzlegarden"));
    }

    /** Share sends the game's text; the favourite box adds and removes the game. */
    @Test
    public void shareAndFavorite() throws Exception {
        openDetail();
        find(R.id.btnShare).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT) != null);
        FavoriteDao favorites = (FavoriteDao) ServiceLocator.getService(FavoriteDao.class);
        CheckBox box = (CheckBox) find(R.id.cbBookmark);
        // setPressed(true) before the click mimics a finger resting on the box, as a real tap
        // would leave it.
        box.setPressed(true);
        box.performClick();
        until(5000, () -> favorites.isFavorite(GAME));
        assertTrue(favorites.isFavorite(GAME));
        box.performClick();
        until(5000, () -> !favorites.isFavorite(GAME));
        assertFalse(favorites.isFavorite(GAME));
    }

    /** A comment of 3-200 characters goes to the server. */
    @Test
    public void commentIsPosted() throws Exception {
        openDetail();
        // The click on rbButton1 and the 500 ms run come before etComment and btnCommit are looked
        // up.
        page().getRootView().findViewById(R.id.rbButton1).performClick();
        run(500);
        int before = ApiServer.comments().size();
        ((EditText) page().getRootView().findViewById(R.id.etComment)).setText("Great garden game");
        page().getRootView().findViewById(R.id.btnCommit).performClick();
        until(10000, () -> ApiServer.comments().size() > before);
        assertEquals("Great garden game", ApiServer.comments().get(before).get("comment"));
    }

    /** A comment under 3 characters isn't sent (the box holds at most 200), nor a second one on the game within 20 minutes. */
    @Test
    public void commentRules() throws Exception {
        openDetail(1001);
        page().getRootView().findViewById(R.id.rbButton1).performClick();
        run(500);
        EditText text = (EditText) page().getRootView().findViewById(R.id.etComment);
        View commit = page().getRootView().findViewById(R.id.btnCommit);
        int before = ApiServer.comments().size();
        // "ab" has two characters and is refused; "abc" has three and is posted, raising the count
        // to before + 1; "Second thoughts" follows on the same game within 20 minutes and is
        // refused. Every wait after the post therefore times out after three seconds, and the
        // count stays at before + 1.
        for (String t : new String[] {"ab", "abc", "Second thoughts"}) {
            text.setText(t);
            commit.performClick();
            until(3000, () -> ApiServer.comments().size() > before);
        }
        assertEquals(before + 1, ApiServer.comments().size());
        assertEquals("abc", ApiServer.comments().get(before).get("comment"));
    }

    /** The page's report dialog sends the chosen reasons. */
    @Test
    public void reportIsSent() throws Exception {
        WebView tab = openDetail();
        int before = ApiServer.reports().size();
        // The dialog receives the game's id, name and version inside jsonObj, as the page's script
        // would pass them.
        js(tab, "showReportDialog", new JSONObject().put("jsonObj", new JSONObject().put("gameid", "" + GAME)
                .put("gamename", "Puzzle Garden").put("gameversion", "0.5.1")).toString());
        run(300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.checkbox01)).setChecked(true);
        ((Button) d.findViewById(R.id.reportButton02)).performClick();
        until(10000, () -> ApiServer.reports().size() > before);
        assertEquals("" + GAME, String.valueOf(ApiServer.reports().get(before).get("gameid")));
        assertEquals("Cannot download;", ApiServer.reports().get(before).get("content"));
    }
}
