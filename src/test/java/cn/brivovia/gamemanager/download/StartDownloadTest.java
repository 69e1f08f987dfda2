package cn.brivovia.gamemanager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import stubs.ApiServer;

public class StartDownloadTest extends DownloadBase {

    /** The bridge's startDownloadApp fetches the APK into the apks folder; the row ends finished. */
    @Test
    public void downloadsApkFromServer() throws Exception {
        startMain();
        DownloadRecord r = download(GAME, 3);
        assertEquals(3, r.retryCount);
        byte[] b = Files.readAllBytes(new File(r.extraInfo).toPath());
        assertEquals(196608, b.length);
        assertEquals(ApiServer.fileByte(GAME, 100000), b[100000]);
    }

    /** With auto_install on (the default) a finished download opens the system installer. */
    @Test
    public void finishedDownloadOpensInstaller() throws Exception {
        startMain();
        DownloadRecord r = download(GAME, 3);
        assertTrue(until(5000, () -> !host.external.isEmpty()));
        Intent i = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(r.extraInfo, i.getData().getPath());
    }

    /** Without a network nothing is stored or fetched. */
    @Test
    public void noNetworkStartsNothing() throws Exception {
        startMain();
        network(android.net.ConnectivityManager.TYPE_WIFI, false);
        BrivoViaClientJSBridge.startDownloadApp(null, downloadJson(GAME));
        host.run(1000);
        assertEquals(-1, state(GAME));
    }
}
