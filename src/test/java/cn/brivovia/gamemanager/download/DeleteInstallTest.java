package cn.brivovia.gamemanager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.message.MessageType;

public class DeleteInstallTest extends DownloadBase {

    /** A finished download that the app leaves for the user to install. */
    private DownloadRecord finished() throws Exception {
        // The start's version check would ask in the same message box; the user has turned it off.
        app.getPreferences().edit().putBoolean("auto_check_new_version", false).commit();
        startMain();
        app.getPreferences().edit().putBoolean("auto_install", false).commit();
        return download(GAME, 3);
    }

    /** The download list's delete asks first; confirming removes the row and the APK. */
    @Test
    public void confirmedDeleteRemovesRowAndFile() throws Exception {
        DownloadRecord r = finished();
        // What DownloadAdapter sends for its delete button.
        app.getMessagePump().sendMessageArg1(MessageType.PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD, r, 3);
        host.run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn2).performClick();
        assertTrue(until(5000, () -> state(GAME) == -1));
        assertTrue(until(2000, () -> !new File(r.extraInfo).exists()));
    }

    /** The bridge's installApp (message 20007) opens the installer on the stored APK. */
    @Test
    public void installAppOpensInstaller() throws Exception {
        DownloadRecord r = finished();
        host.run(500);
        assertTrue(host.external.isEmpty());
        JSONObject key = new JSONObject().put("gameId", GAME).put("pkgName", PKG);
        BrivoViaClientJSBridge.installApp(null, new JSONObject().put("gameInfo", new JSONObject().put("key", key)));
        assertTrue(until(5000, () -> !host.external.isEmpty()));
        Intent i = host.external.get(0);
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(r.extraInfo, i.getData().getPath());
    }
}
