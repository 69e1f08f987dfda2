package cn.brivovia.gamemanager.download;

import static org.robolectric.Shadows.shadowOf;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class DbgT3bTest extends DownloadBase {
    void p(String w) {
        System.out.println("DBG " + w + " prefs=" + app.getPreferences().getAll() + " hasPkg=" + app.getPkgDao(true).hasPkg(PKG) + " games=" + app.getInstalledGameManager().getInstalledGames() + " stats=" + stubs.ApiServer.stats());
    }
    @Test
    public void b() throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = PKG;
        p.versionCode = 4;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = PKG;
        p.applicationInfo.sourceDir = "/nonexistent.apk";
        shadowOf(app.getPackageManager()).installPackage(p);
        startMain();
        p("started");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            System.out.println("DBG alarm " + shadowOf(a.operation).getSavedIntent());
            if ("repeat_task".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                a.operation.send();
            }
        }
        host.run(3000);
        p("after");
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if ("repeat_task".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                a.operation.send();
            }
        }
        host.run(3000);
        p("after2");
        Object m = app.getInstalledGameManager();
        for (String f : new String[] {"lastPropertiesUploadTime", "upgradeCheckTime", "upgradableApps", "repeatTasksStarted"}) {
            java.lang.reflect.Field fl = m.getClass().getDeclaredField(f);
            fl.setAccessible(true);
            System.out.println("DBG " + f + "=" + fl.get(m));
        }
        for (Object g : app.getInstalledGameManager().getInstalledGames().values()) System.out.println("DBG state=" + ((cn.brivovia.gamemanager.model.pojo.InstalledGameInfo) g).state);
    }
}
