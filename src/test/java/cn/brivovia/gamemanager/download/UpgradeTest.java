package cn.brivovia.gamemanager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.db.IgnoredUpgradeDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;

public class UpgradeTest extends DownloadBase {

    /** An older version (4) of the game is installed than the server's (5). */
    private void oldVersionInstalled() {
        PackageInfo p = new PackageInfo();
        p.packageName = PKG;
        p.versionCode = 4;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = PKG;
        p.applicationInfo.sourceDir = "/nonexistent.apk";
        p.applicationInfo.publicSourceDir = p.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** Fires the background side's repeating alarm, as the alarm clock does every 2 minutes. */
    private void fireRepeatTask() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(until(3000, () -> !shadowOf(am).getScheduledAlarms().isEmpty()));
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if ("repeat_task".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                a.operation.send();
                return;
            }
        }
        throw new AssertionError("no repeat_task alarm");
    }

    /** The repeating refresh learns the game is installed and that it has an upgrade. */
    @Test
    public void backgroundRefreshStoresUpgradableApps() throws Exception {
        upgradable();
    }

    private void upgradable() throws Exception {
        oldVersionInstalled();
        startMain();
        fireRepeatTask();
        // req 1301 finds it is a game, req 1401 gives its game id
        assertTrue(until(5000, () -> app.getInstalledGameManager().getInstalledGame(PKG) != null
                && app.getInstalledGameManager().getInstalledGame(PKG).gameId == GAME));
        fireRepeatTask();
        // req 1201: the game's newer version
        assertTrue(until(5000, () -> app.getPreferences().getString("pref_upgradable_apps", "").contains(PKG)));
    }

    /** For an installed game, its finished upgrade download opens the installer once. */
    @Test
    public void finishedUpgradeOpensInstallerOnce() throws Exception {
        upgradable();
        download(GAME, 3);
        assertTrue(until(5000, () -> !host.external.isEmpty()));
        host.run(1000);
        assertEquals(1, host.external.size());
    }

    /** On the upgrade tab, ignore moves the game to the ignore_upgrade table; un-ignore back. */
    @Test
    public void ignoreAndUnignoreUpgrade() throws Exception {
        upgradable();
        Activity main = host.activity;
        main.findViewById(R.id.rbBottomMyGames).performClick();
        host.run(300);
        main.findViewById(R.id.rbUpgradableGames).performClick();
        assertTrue(until(3000, () -> main.findViewById(R.id.btnIgnoreUpgrade) != null));
        main.findViewById(R.id.btnIgnoreUpgrade).performClick();
        IgnoredUpgradeDao dao = (IgnoredUpgradeDao) ServiceLocator.get(IgnoredUpgradeDao.class);
        assertEquals(Arrays.asList(PKG), dao.getIgnoredPackages());
        host.run(300);
        Button unignore = (Button) find(main.getWindow().getDecorView(), app.getString(R.string.ignore_cancel));
        unignore.performClick();
        assertTrue(dao.getIgnoredPackages().isEmpty());
    }

    /** The automatic check finds version 2; its dialog's upgrade button has
     * UpgradeService fetch the new client and open the installer on it. */
    @Test
    public void newClientVersionDownloadsAndInstalls() throws Exception {
        startMain();
        assertTrue(until(12000, () -> app.getPreferences().getBoolean("pref_has_new_version", false)));
        assertTrue(until(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Faster downloads and a new gift centre.", ((TextView) d.findViewById(R.id.tvMsg)).getText().toString());
        d.findViewById(R.id.messageBoxBtn2).performClick();
        assertTrue(until(10000, () -> !host.external.isEmpty()));
        Intent i = host.external.get(0);
        assertEquals("application/vnd.android.package-archive", i.getType());
        File apk = new File(i.getData().getPath());
        assertEquals("_upgrade.apk", apk.getName());
        assertEquals(65536, apk.length());
    }
}
