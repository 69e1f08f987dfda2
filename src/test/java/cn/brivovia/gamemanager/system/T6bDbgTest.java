package cn.brivovia.gamemanager.system;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.module.ipc.ForegroundMessenger;

public class T6bDbgTest extends AppTest {
    static void verbose() throws Exception {
        ShadowLog.stream = System.out;
        Class<?> c = Class.forName("cn.brivovia.gamemanager.module.logging.LogLevelManager");
        Object inst = ReflectionHelpers.callStaticMethod(c, "getInstance");
        ReflectionHelpers.setField(inst, "printLevel", 2);
    }
    @Test public void push() throws Exception {
        verbose();
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.brivovia.starraiders";
        pi.versionCode = 1;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
        app.getPreferences().edit().putString("pref_game_id_info", "{\"other.game\":{\"game_id\":1}}").commit();
        app.sendBroadcast(new Intent("cn.brivovia.gamemanager.notifications.push.start.service"));
        host.run(1000);
        System.out.println("DBG sending push");
        app.sendBroadcast(new Intent("cn.brivovia.gamemanager.notifications.push"));
        host.run(6000);
        System.out.println("DBG notices " + shadowOf((android.app.NotificationManager) app.getSystemService("notification")).getAllNotifications());
    }
    @Test public void ipc() throws Exception {
        verbose();
        startMain();
        ForegroundMessenger fm = app.getForegroundMessenger();
        System.out.println("DBG state " + ReflectionHelpers.getField(fm, "connectionState") + " remote " + ForegroundMessenger.getRemoteService());
        app.getForegroundMessenger().sendIntegerList(40001, new ArrayList<>(Arrays.asList(5, 6)));
        host.run(2000);
        System.out.println("DBG state " + ReflectionHelpers.getField(fm, "connectionState"));
        Intent i; while ((i = shadowOf(app).getNextStartedService()) != null) System.out.println("DBG svc " + i);
    }
}
