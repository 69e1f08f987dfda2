/*
 * Checks how the app reacts to package broadcasts and to launch and uninstall messages.
 * installed() finishes a download without auto-install, registers a package of the same name with
 * Robolectric's package manager, and broadcasts PACKAGE_ADDED. After that the app should list the
 * game as installed, keep the package in its package DAO, and drop both the download row and the
 * APK. A later PACKAGE_REMOVED must take the game off the installed list again. The last test
 * reads the intents the host collected in host.external, in the order they were started.
 */
package cn.brivovia.gamemanager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

import org.junit.Test;

import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.message.MessageType;

public class PackageTest extends DownloadBase {

    /** Installs the downloaded APK as the system would and sends the package broadcast. */
    private DownloadRecord installed() throws Exception {
        startMain();
        // With auto_install off, the finished download does not open the installer, so
        // host.external stays free of that intent.
        app.getPreferences().edit().putBoolean("auto_install", false).commit();
        DownloadRecord r = download(GAME, 3);
        PackageInfo p = new PackageInfo();
        p.packageName = PKG;
        p.versionCode = 5;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = PKG;
        p.applicationInfo.sourceDir = r.extraInfo;
        shadowOf(app.getPackageManager()).installPackage(p);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        return r;
    }

    /** The new package is recorded as an installed game and its APK and row are removed. */
    @Test
    public void addedPackageIsRecordedAndApkDeleted() throws Exception {
        DownloadRecord r = installed();
        // The broadcast is handled asynchronously, so the test polls for the game's entry before
        // reading its gameId.
        assertTrue(until(5000, () -> app.getInstalledGameManager().getInstalledGame(PKG) != null));
        assertEquals(GAME, app.getInstalledGameManager().getInstalledGame(PKG).gameId);
        assertTrue(app.getPkgDao(true).hasPkg(PKG));
        // State -1 means the DAO has no row left for the game; both the row and the file must be
        // gone within the same five seconds.
        assertTrue(until(5000, () -> state(GAME) == -1 && !new File(r.extraInfo).exists()));
    }

    /** Removing the package drops it from the installed games. */
    @Test
    public void removedPackageLeavesInstalledGames() throws Exception {
        installed();
        assertTrue(until(5000, () -> app.getInstalledGameManager().getInstalledGame(PKG) != null));
        shadowOf(app.getPackageManager()).removePackage(PKG);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        assertTrue(until(5000, () -> app.getInstalledGameManager().getInstalledGame(PKG) == null));
    }

    /** LAUNCH_APP starts the game's launcher activity; UNINSTALL_APP the system uninstaller. */
    @Test
    public void launchAndUninstallMessages() throws Exception {
        startMain();
        ComponentName game = new ComponentName(PKG, PKG + ".Main");
        // Registering the activity with a MAIN/LAUNCHER filter lets a launcher lookup for the
        // package resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, f);
        app.getMessagePump().sendMessageArg1(MessageType.LAUNCH_APP, PKG, 3);
        assertTrue(until(3000, () -> !host.external.isEmpty()));
        assertEquals(game, host.external.get(0).getComponent());
        app.getMessagePump().sendMessageArg1(MessageType.UNINSTALL_APP, PKG, 3);
        // Waiting for a size of 2 lets the uninstall intent arrive after the launch intent, which
        // stays at index 0.
        assertTrue(until(3000, () -> host.external.size() == 2));
        assertEquals(Intent.ACTION_DELETE, host.external.get(1).getAction());
        assertEquals("package:" + PKG, host.external.get(1).getDataString());
        // Opening the uninstaller must leave the main activity running.
        assertFalse(host.activity.isFinishing());
    }
}
