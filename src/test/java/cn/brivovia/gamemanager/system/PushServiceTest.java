/*
 * Tests the push service started by its broadcast: the repeating alarms it schedules, the loopback
 * HTTP server it opens, and the notice fetch run by its push alarm. Alarms are found through the
 * shadow AlarmManager by the action of each PendingIntent's saved intent. The second test installs
 * a game, fires the push alarm by hand and polls for the resulting notification.
 */
package cn.brivovia.gamemanager.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.brivovia.gamemanager.AppTest;

/** The push service's alarms, its quick-download server and server push messages. */
public class PushServiceTest extends AppTest {
    /**
     * The push alarm's action, which the other notification actions start with.
     */
    private static final String PUSH = "cn.brivovia.gamemanager.notifications.push";

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this action, or null; the caller
     * can then send it without waiting for the clock.
     */
    private PendingIntent alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a.operation;
            }
        }
        return null;
    }

    /** Starts the push service as InstalledGameManager does: its start broadcast. */
    private void startPushService() {
        app.sendBroadcast(new Intent("cn.brivovia.gamemanager.notifications.push.start.service"));
        // Runs the host for a second so the service starts, schedules its alarms and opens its
        // server.
        host.run(1000);
    }

    /** The service sets its three repeating alarms and serves quick downloads on 9998. */
    @Test
    public void pushServiceSetsAlarmsAndServer() throws Exception {
        startPushService();
        Set<String> actions = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            actions.add(shadowOf(a.operation).getSavedIntent().getAction());
        }
        // The message lists every action that was found, in case the assertion fails.
        assertTrue(actions.toString(), actions.contains(PUSH));
        assertTrue(actions.contains("cn.brivovia.gamemanager.notifications.checkNetGameGiftTime"));
        assertTrue(actions.contains("cn.brivovia.gamemanager.notifications.showNetGameNotification"));
        // The quick-download server listens on loopback port 9998; the capability query ac=101
        // must answer 200.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9998/?ac=101").openConnection();
        assertEquals(200, c.getResponseCode());
    }

    /** The push alarm fetches the notice list; a newer version of an installed game is shown. */
    @Test
    public void pushAlarmShowsServerMessage() throws Exception {
        // Star Raiders is installed at versionCode 1, so a notice about a newer version applies to
        // it.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.brivovia.starraiders";
        pi.versionCode = 1;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // The stored game id map holds a different package only.
        app.getPreferences().edit().putString("pref_game_id_info", "{\"other.game\":{\"game_id\":1}}").commit();
        startPushService();
        // Fires the push alarm at once instead of waiting for its interval.
        alarm(PUSH).send();
        Notification shown = null;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 10 s for notification id 1008613.
        for (int i = 0; i < 40 && shown == null; i++) {
            host.run(250);
            shown = shadowOf(nm).getNotification(1008613);
        }
        assertNotNull(shown);
        assertTrue(shown.tickerText.toString().startsWith("Star Raiders"));
        // The notification's tap intent must carry the request extra that jumps to a page.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("notifictions_jump_to_page", open.getStringExtra("request"));
    }
}
