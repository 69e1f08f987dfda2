package cn.brivovia.gamemanager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import stubs.ApiServer;

/** Rules and error paths the download and upgrade jobs rest on. */
public class RulesTest extends DownloadBase {

    @After
    public void fast() {
        ApiServer.chunkDelayMillis = 0;
    }

    /**
     * A server that can't be reached is retried after a pause, shown as reconnecting; pausing ends
     * the retries. A file the server doesn't have (404) fails at once, with no retry.
     */
    @Test
    public void failingServerIsRetriedUntilPaused() throws Exception {
        startMain();
        String missing = downloadJson(1001).toString().replace("apk\\/1001.apk", "apk\\/9999.apk");
        assertTrue(missing.contains("9999.apk"));
        BrivoViaClientJSBridge.startDownloadApp(null, new JSONObject(missing));
        assertTrue(until(3000, () -> state(1001) == 4 && record(1001, pkg(1001)).progress == 100));
        String json = downloadJson(GAME).toString().replace("127.0.0.1:18080", "127.0.0.1:1");
        assertTrue(json.contains("127.0.0.1:1\\/files"));
        BrivoViaClientJSBridge.startDownloadApp(null, new JSONObject(json));
        assertTrue(until(10000, () -> notification(GAME) != null && find(notification(GAME), "重连第1次...") != null));
        assertEquals(4, state(GAME));
        BrivoViaClientJSBridge.stopDownloadApp(null, new JSONObject(json));
        assertTrue(until(5000, () -> state(GAME) == 2));
        host.run(11000);
        assertEquals(2, state(GAME));
    }

    /** Resuming needs room on the card for the rest; without it the download stays paused. */
    @Test
    public void resumeWithoutRoomStaysPaused() throws Exception {
        startMain();
        app.getPreferences().edit().putBoolean("auto_install", false).commit();
        ApiServer.chunkDelayMillis = 150;
        download(GAME, 1);
        assertTrue(until(10000, () -> record(GAME, PKG).downloadedSize > 0));
        BrivoViaClientJSBridge.stopDownloadApp(null, downloadJson(GAME));
        assertTrue(until(5000, () -> state(GAME) == 2));
        long size = new File(record(GAME, PKG).extraInfo).length();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1, 1);
        ApiServer.chunkDelayMillis = 0;
        BrivoViaClientJSBridge.resumeDownloadApp(null, downloadJson(GAME));
        host.run(1500);
        assertEquals(2, state(GAME));
        assertEquals(size, new File(record(GAME, PKG).extraInfo).length());
    }

    /** After the user turned the upgrade down, the automatic check keeps quiet for a week. */
    @Test
    public void rejectedUpgradeQuietForAWeek() throws Exception {
        app.getPreferences().edit().putLong("pref_last_reject_upgrade_timestamp",
                System.currentTimeMillis() - 6 * 24 * 3600 * 1000L).commit();
        startMain();
        host.run(9000);
        assertFalse(app.getPreferences().getBoolean("pref_has_new_version", false));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
