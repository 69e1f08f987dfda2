package cn.brivovia.gamemanager.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.system.service.CheckService;
import cn.brivovia.gamemanager.system.service.DownloadService;
import cn.brivovia.gamemanager.system.service.NotificationsPushService;

/** The manifest receivers that start or feed the background services. */
public class ReceiversTest extends AppTest {

    /** Turns the main looper until the app has asked for the service (at most 5 s); returns all asked for. */
    private List<Intent> startedServices(Class<?> cls) {
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < 100 && !has(started, cls, null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                started.add(next);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return started;
    }

    private static boolean has(List<Intent> intents, Class<?> cls, String action) {
        for (Intent i : intents) {
            if (i.getComponent().getClassName().equals(cls.getName())
                    && (action == null || action.equals(i.getAction()))) {
                return true;
            }
        }
        return false;
    }

    /** NotificationsBroadcast forwards a push action, its extras and data to the service. */
    @Test
    public void notificationsBroadcastForwardsToPushService() {
        Intent alarm = new Intent("cn.brivovia.gamemanager.notifications.showNotification");
        alarm.putExtra("notifictionsCode", 7);
        app.sendBroadcast(alarm);
        List<Intent> started = startedServices(NotificationsPushService.class);
        assertTrue(has(started, NotificationsPushService.class,
                "cn.brivovia.gamemanager.notifications.showNotification"));
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(NotificationsPushService.class.getName())) {
                assertEquals(7, i.getIntExtra("notifictionsCode", 0));
            }
        }
    }

    /** The repeat_task broadcast starts the download and push services. */
    @Test
    public void repeatTaskStartsBackgroundServices() throws Exception {
        // The host's background process schedules its repeating task.
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (int i = 0; i < 20 && alarm == null; i++) {
            host.run(100);
            alarm = alarm("repeat_task");
        }
        assertNotNull(alarm);
        assertEquals(120000L, alarm.getIntervalMs());
        send(alarm.operation);
        List<Intent> started = startedServices(NotificationsPushService.class);
        assertTrue(has(started, DownloadService.class, null));
        assertTrue(has(started, NotificationsPushService.class, null));
    }

    /** The background side's 5-minute CheckService alarm restarts the registered services that stopped. */
    @Test
    public void checkServiceAlarmRestartsRegisteredService() throws Exception {
        ShadowAlarmManager.ScheduledAlarm check = null;
        ShadowAlarmManager.ScheduledAlarm repeat = null;
        for (int i = 0; i < 20 && (check == null || repeat == null); i++) {
            host.run(100);
            check = alarm(null);
            repeat = alarm("repeat_task");
        }
        assertNotNull(check);
        assertEquals(300 * 1000L, check.getIntervalMs());
        // The download and push services start (and register themselves); then the push service stops.
        send(repeat.operation);
        host.run(500);
        app.stopService(new Intent(app, NotificationsPushService.class));
        host.run(100);
        send(check.operation);
        List<Intent> started = startedServices(NotificationsPushService.class);
        assertTrue(has(started, NotificationsPushService.class, null));
        assertFalse(has(started, DownloadService.class, null));
    }

    /** The scheduled alarm with this action (null: the one for CheckService). */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (action == null ? i.getComponent() != null && i.getComponent().getClassName().equals(CheckService.class.getName())
                    : action.equals(i.getAction())) {
                return a;
            }
        }
        return null;
    }

    private static void send(PendingIntent op) {
        try {
            op.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }
}
