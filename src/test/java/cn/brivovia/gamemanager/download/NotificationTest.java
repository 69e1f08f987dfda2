/*
 * Drives one download through the single action button of its notification, checking the row's
 * state after each click. The stub server is slowed so the click on the 暂停 label lands while bytes
 * are still arriving. 继续 then runs the download to state 3, and 安装 must launch an activity on the
 * APK path stored in the row. click waits for the label to appear before it clicks, because the
 * button's label follows the download's state.
 */
package cn.brivovia.gamemanager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;

import cn.brivovia.gameb.R;
import stubs.ApiServer;

/** The download notification's button drives DownloadService (notify_btn_action). */
public class NotificationTest extends DownloadBase {

    @After
    public void fast() {
        // The delay is a static shared by every test, so it is reset here even when an assertion
        // fails; otherwise a later test would download slowly.
        ApiServer.chunkDelayMillis = 0;
    }

    /** Clicks the notification's button once it shows the given label. */
    private void click(String label) {
        assertTrue(until(5000, () -> notification(GAME) != null && find(notification(GAME), label) != null));
        notification(GAME).findViewById(R.id.btnAction).performClick();
    }

    @Test
    public void pauseContinueAndInstallButtons() throws Exception {
        startMain();
        app.getPreferences().edit().putBoolean("auto_install", false).commit();
        ApiServer.chunkDelayMillis = 150;
        download(GAME, 1);
        click("暂停");
        assertTrue(until(5000, () -> state(GAME) == 2));
        ApiServer.chunkDelayMillis = 0;
        click("继续");
        assertTrue(until(15000, () -> state(GAME) == 3));
        View done = notification(GAME);
        assertNotNull(find(done, "下载完成，点击安装"));
        click("安装");
        assertTrue(until(5000, () -> !host.external.isEmpty()));
        assertEquals(record(GAME, PKG).extraInfo, host.external.get(0).getData().getPath());
    }
}
