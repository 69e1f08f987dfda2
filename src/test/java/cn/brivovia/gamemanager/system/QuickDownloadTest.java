/*
 * Tests quick downloads, which reach the app in two ways: as HTTP requests on the loopback server
 * at port 9998, or as stub APK files saved in the downloads folder. The HTTP tests check the JSON
 * result, the CORS header, the pending-game set in QuickDownloadManager and the detail-page intent
 * that is started. The stub test scans the folders by hand, processes the files, and then expects
 * the stub deleted, the game pending, a flag stored and GameDetailPage2 open with the game's id.
 */
package cn.brivovia.gamemanager.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.quickdown.QuickDownloadManager;
import cn.brivovia.gamemanager.constant.PageId;

/** Quick downloads asked for by a page over loopback HTTP or by a stub APK. */
public class QuickDownloadTest extends AppTest {

    /**
     * Every call sends the start broadcast again and runs the host for a second, so the server is
     * listening before the connection is opened.
     */
    private HttpURLConnection get(String query) throws Exception {
        app.sendBroadcast(new Intent("cn.brivovia.gamemanager.notifications.push.start.service"));
        host.run(1000);
        return (HttpURLConnection) new URL("http://127.0.0.1:9998/?" + query).openConnection();
    }

    /**
     * The \A delimiter makes the whole response body one token, which is then parsed as JSON.
     */
    private static JSONObject json(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /**
     * Drains the started activities and skips any without request_jump_to_page; the intents it
     * passes over are consumed, and it returns null if none match.
     */
    private Intent detailIntent() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if ("request_jump_to_page".equals(i.getStringExtra("request"))) {
                return i;
            }
        }
        return null;
    }

    /** Action 1 with a game id queues the game and opens its detail page. */
    @Test
    public void serverQueuesGameAndOpensDetail() throws Exception {
        // Action 1 for game 1001 from channel web.
        HttpURLConnection c = get("ac=1&gi=1001&ch=web");
        assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
        assertTrue(json(c).getBoolean("result"));
        assertTrue(QuickDownloadManager.isBrowserPending(1001));
        Intent open = detailIntent();
        assertNotNull(open);
        assertEquals(PageId.PAGE_ID_GAME_DETAIL.ordinal(), open.getIntExtra("page_id", -1));
        assertTrue(open.getStringExtra("url"), open.getStringExtra("url").contains("gameId=1001"));
    }

    /** Action 101 answers canSetCh; a quick download without a game id, or a bad action, is refused. */
    @Test
    public void serverAnswersCapabilityAndRefusesMissingGame() throws Exception {
        JSONObject caps = json(get("ac=101"));
        assertTrue(caps.getBoolean("result"));
        assertTrue(caps.getJSONObject("data").getBoolean("canSetCh"));
        // Action 2 has no game id, so the request is refused and nothing is queued, not even id 0.
        JSONObject bad = json(get("ac=2"));
        assertFalse(bad.getBoolean("result"));
        assertFalse(QuickDownloadManager.isBrowserPending(0));
        // A non-numeric action gets no JSON body, only a 404 status.
        assertEquals(404, get("ac=x").getResponseCode());
    }

    /** A stub APK the browser saved opens the game's detail page and is deleted. */
    @Test
    public void downloadedStubApkOpensDetail() throws Exception {
        startMain();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // The stub's file name ends in the game id, 1002.
        File stub = new File(dir, "brivovia_StarRaiders_1_1002.apk");
        assertTrue(stub.createNewFile());
        QuickDownloadManager manager = QuickDownloadManager.getInstance();
        // Cleared first, so the later assertion shows that processing the stub set the flag.
        app.getPreferences().edit().remove("pref_quick_downloaded").commit();
        // The scan reports true when it has found a candidate file.
        assertTrue(manager.scanDownloadFolders());
        manager.processScannedFiles();
        // Deletion happens later on the looper, so this polls for up to 20 × 100 ms = 2 s.
        for (int i = 0; i < 20 && stub.exists(); i++) {
            host.run(100);
        }
        assertFalse(stub.exists());
        assertTrue(QuickDownloadManager.isBrowserPending(1002));
        assertTrue(app.getPreferences().getBoolean("pref_quick_downloaded", false));
        // run returns the current activity, cast here to MainActivity to reach the page it shows.
        BaseWebPage page = ((MainActivity) run(2000)).getCurrentPage();
        assertEquals("GameDetailPage2", page.getClass().getSimpleName());
        String url = ReflectionHelpers.getField(page, "pageUrl");
        // gameId=1002 must be a whole query parameter, so a URL with gameId=10020 would not match.
        assertTrue(url, url.matches(".*[?&]gameId=1002(&.*)?"));
    }
}
