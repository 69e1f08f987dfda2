/*
 * Cancels a fixed set of six alarms for the app's broadcast receiver and check component, once per
 * preference store, then records in preferences that this cleanup has run. Each alarm is matched
 * by rebuilding an intent equal to the one it was scheduled with and asking AlarmManager to cancel
 * the matching PendingIntent. The flag key gates every call, so only a call made while the flag is
 * unset does any work.
 */
package cn.brivovia.gamemanager.biz.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

public class AlarmCanceller {
    
    /**
     * Callers may invoke this on every start, because the preference flag turns repeat calls into
     * a no-op. The flag is written only after all six cancels, so if one of them throws, the whole
     * set is tried again on the next call.
     */
    public static void cancelAlarms(Context context) {
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        boolean isCleared = application.getPreferences().getBoolean("clear_alarm_pending_intent2", false);
        if (isCleared == false) {
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent      intent = null;
            PendingIntent pendingIntent = null;

            // AlarmManager matches a PendingIntent by intent equality over action, data, type,
            // component and categories, plus the request code (0 here). Extras are ignored, so
            // each rebuilt intent must keep those fields exactly as they were when the alarm was
            // scheduled.
            intent = new Intent();
            intent.setClassName(context, "cn.brivovia.gamemanager.service.NotificationsBroadcast");
            intent.setAction("cn.brivovia.gamemanager.notifications.push");
            intent.setData(Uri.parse("content://cn.brivovia.gamemanager/1"));
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (pendingIntent != null) {
                alarm.cancel(pendingIntent);
            }

            intent = new Intent();
            intent.setAction("cn.brivovia.gamemanager.notifications.showNotification");
            intent.setClassName(context, "cn.brivovia.gamemanager.service.NotificationsBroadcast");
            intent.setType("NetGameNotifications");
            // This extra plays no part in matching; only the action, type and component identify
            // this alarm.
            intent.putExtra("request", "notifictions_jump_to_page");
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (pendingIntent != null) {
                alarm.cancel(pendingIntent);
            }

            intent = new Intent();
            intent.setClassName(context, "cn.brivovia.gamemanager.service.NotificationsBroadcast");
            intent.setAction("cn.brivovia.gamemanager.notifications.GetGiftInfoNotification");
            intent.setType("GetGiftInfo");
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (pendingIntent != null) {
                alarm.cancel(pendingIntent);
            }

            intent = new Intent();
            intent.setClassName(context, "cn.brivovia.gamemanager.service.NotificationsBroadcast");
            intent.setAction("cn.brivovia.gamemanager.notifications.checkNetGameGiftTime");
            intent.setData(Uri.parse("content://cn.brivovia.gamemanager/1"));
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (pendingIntent != null) {
                alarm.cancel(pendingIntent);
            }

            intent = new Intent();
            intent.setClassName(context, "cn.brivovia.gamemanager.service.NotificationsBroadcast");
            intent.setAction("cn.brivovia.gamemanager.notifications.showNetGameNotification");
            intent.setData(Uri.parse("content://cn.brivovia.gamemanager/1"));
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (pendingIntent != null) {
                alarm.cancel(pendingIntent);
            }
            
            intent = new Intent();
            intent.setClassName(context, "cn.brivovia.gamemanager.service.CheckService");
            intent.setAction("cn.brivovia.gamemanager.service.CheckService");
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (pendingIntent != null) {
                alarm.cancel(pendingIntent);
            }
            // Sets the flag that skips all of this on later calls. It also deletes the
            // clear_alarm_pending_intent key if present, so only the newer key remains.
            application.getPreferences().edit().putBoolean("clear_alarm_pending_intent2", true).commit();
            if (application.getPreferences().contains("clear_alarm_pending_intent")) {
                application.getPreferences().edit().remove("clear_alarm_pending_intent").commit();
            }
        }
    }

}
