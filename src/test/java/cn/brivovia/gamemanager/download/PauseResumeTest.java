package cn.brivovia.gamemanager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import stubs.ApiServer;

public class PauseResumeTest extends DownloadBase {

    @After
    public void fast() {
        ApiServer.chunkDelayMillis = 0;
    }

    /** Starts a slow download and waits until some bytes are stored. */
    private void startSlow() throws Exception {
        startMain();
        app.getPreferences().edit().putBoolean("auto_install", false).commit();
        ApiServer.chunkDelayMillis = 150;
        download(GAME, 1);
        assertTrue(until(10000, () -> record(GAME, PKG).downloadedSize > 0));
    }

    /** The bridge's stopDownloadApp pauses the running download and shows it paused. */
    @Test
    public void pauseStopsDownload() throws Exception {
        startSlow();
        BrivoViaClientJSBridge.stopDownloadApp(null, downloadJson(GAME));
        assertTrue(until(5000, () -> state(GAME) == 2));
        long size = new File(record(GAME, PKG).extraInfo).length();
        host.run(1500);
        assertEquals(size, new File(record(GAME, PKG).extraInfo).length());
        assertTrue(size < 196608);
        assertNotNull(find(notification(GAME), "已暂停"));
    }

    /** ResumeDownloadApp goes on from the stored bytes (HTTP Range) to the whole file. */
    @Test
    public void resumeFinishesFile() throws Exception {
        startSlow();
        BrivoViaClientJSBridge.stopDownloadApp(null, downloadJson(GAME));
        assertTrue(until(5000, () -> state(GAME) == 2));
        ApiServer.chunkDelayMillis = 0;
        BrivoViaClientJSBridge.resumeDownloadApp(null, downloadJson(GAME));
        assertTrue(until(15000, () -> state(GAME) == 3));
        assertServedFile();
    }

    /** The finished file holds the server's bytes, each at its place. */
    private void assertServedFile() throws Exception {
        byte[] b = Files.readAllBytes(new File(record(GAME, PKG).extraInfo).toPath());
        assertEquals(196608, b.length);
        for (int pos = 0; pos < b.length; pos += 4093) {
            assertEquals(ApiServer.fileByte(GAME, pos), b[pos]);
        }
    }

    /** Losing Wi-Fi pauses the download (state 9); regaining it finishes it. */
    @Test
    public void wifiLossPausesAndReturnResumes() throws Exception {
        startSlow();
        network(ConnectivityManager.TYPE_MOBILE, true);
        app.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(until(5000, () -> state(GAME) == 9));
        ApiServer.chunkDelayMillis = 0;
        network(ConnectivityManager.TYPE_WIFI, true);
        app.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(until(15000, () -> state(GAME) == 3));
        assertServedFile();
    }
}
