package cn.brivovia.gamemanager.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The device's alarm clock as far as the tests need it. */
final class Alarms {
    private Alarms() {
    }

    /** Fires the scheduled alarm with the action, as the alarm clock does when it is due. */
    static void fire(String action) throws PendingIntent.CanceledException {
        find(action).operation.send();
    }

    /** The intent the scheduled alarm with the action will send. */
    static Intent intent(String action) {
        return shadowOf(find(action).operation).getSavedIntent();
    }

    private static ScheduledAlarm find(String action) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (i != null && action.equals(i.getAction())) {
                return a;
            }
        }
        throw new AssertionError("no alarm " + action);
    }
}
