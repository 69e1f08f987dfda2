/*
 * Builds status-bar notifications that open UserGuideActivity with routing extras, and keeps one
 * AlarmManager wake-up aimed at the earliest stored game alarm. Game and push notifications both
 * go through buildJumpIntent. buildNotification then wraps that intent in an activity
 * PendingIntent and a custom RemoteViews layout. saveAlarm and deleteAlarm change rows in
 * NetGameNotificationDao and then call refreshAlarm, which drops past-due rows and then re-arms or
 * cancels the single broadcast to NotificationsReceiver.
 */
package cn.brivovia.gamemanager.biz.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.activity.UserGuideActivity;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.NetGameNotificationDao;
import cn.brivovia.gamemanager.model.pojo.NetGameNotificationInfo;
import cn.brivovia.gamemanager.model.pojo.PushMessage;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.system.receiver.NotificationsReceiver;

public class NotificationHelper {

    /**
     * type becomes both the MIME suffix set in buildJumpIntent and the PendingIntent request code.
     * The game extras are added on top of the routing extras.
     */
    public static Notification buildGameNotification(Context context, int alarmType, String jumpIntent, String notificationTitle, String notificationText, int notificationId, int type, int notificationAlarmType, long gameId, int gameType) {

        Intent intent = buildJumpIntent(context, alarmType, jumpIntent, notificationId, type);
        intent.putExtra("notification_alarm_type", notificationAlarmType);
        intent.putExtra("notification_target_type", gameId);
        intent.putExtra("notification_gameId_type", gameType);
        return buildNotification(context, notificationTitle, notificationText, type, intent);
    }

    public static Notification buildPushNotification(Context context, PushMessage pushMessageInfo, int id) {
        // Arguments map as they stand: the message type becomes the alarm type, targetLocation the
        // jump target, msgId the notification id, and id both the type suffix and the request
        // code.
        Intent intent = NotificationHelper.buildJumpIntent(context, pushMessageInfo.type, pushMessageInfo.targetLocation, pushMessageInfo.msgId, id);
        return buildNotification(context, pushMessageInfo.title, pushMessageInfo.content, id, intent);
    }

    private static Notification buildNotification(Context context, String notificationTitle, String notificationText, int id, Intent intent) {
        // With flags 0, an existing equal PendingIntent is returned unchanged, so the request code
        // id and the intent type from buildJumpIntent are what keep different notifications apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, 0);
        // 构建Notification
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.notification_icon, notificationTitle, when);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.custom_push_notification);
        views.setTextViewText(R.id.tvNotifTitle, notificationTitle);
        views.setTextViewText(R.id.tvNotifText, notificationText);
        views.setTextViewText(R.id.tvNotifTime, JsonUtils.formatTime(System.currentTimeMillis()));

        notification.contentView = views;
        notification.contentIntent = pendingIntent;

        // 位掩码 FLAG_AUTO_CANCEL==16
        notification.flags = Notification.FLAG_AUTO_CANCEL; // 自动删除
        return notification;
    }

    /**
     * 构建跳转intent
     */
    public static Intent buildJumpIntent(Context context, int notificationAlarmType, String jumpTypeIntent, int notificationId, int type) {
        // 构建跳转的intent
        Intent intent = new Intent(context, UserGuideActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context such as a
        // notification; SINGLE_TOP reuses a UserGuideActivity already at the top instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request", "notifictions_jump_to_page");
        intent.putExtra("notifications_targert_location", jumpTypeIntent);
        intent.putExtra("notifications_type", notificationAlarmType);
        intent.putExtra("notifications_id", notificationId);
        // Intent.filterEquals compares the type but not the extras, so each type value yields a
        // distinct PendingIntent.
        intent.setType("NotificationsIn" + type);
        return intent;
    }

    /**
     * A null alarm does nothing, not even a refresh. If no row exists for targetId and alarmType,
     * alarm is inserted; an existing row is updated from values only when a provided field
     * differs.
     */
    public static void saveAlarm(Context context, ContentValues values, NetGameNotificationInfo alarm) {

        if (alarm != null) {
            NetGameNotificationDao dao = (NetGameNotificationDao) ServiceLocator.getService(NetGameNotificationDao.class);

            NetGameNotificationInfo queriedNotification = dao.getNotification(alarm.targetId, alarm.alarmType);
            if (queriedNotification == null) {
                Logger.debug("start  >> insert alarm " + alarm.title + " , c:" + alarm.content + " , time:" + alarm.giftTime);
                dao.insertNotification(alarm);
            } else if (((alarm.title != null && !alarm.title.equals(queriedNotification.title)) || (alarm.content != null && !alarm.content.equals(queriedNotification.content)) || (alarm.giftTime != -1 && alarm.giftTime != queriedNotification.giftTime))) {
                Logger.debug("start  >> update alarm " + alarm.title + " , c:" + alarm.content + " , time:" + alarm.giftTime);
                dao.updateNotificationValues(values, alarm.targetId, alarm.alarmType);
            }
            refreshAlarm(context);
        }
    }

    public static void deleteAlarm(Context context, int targetId, int alarmType) {
        NetGameNotificationDao dao = (NetGameNotificationDao) ServiceLocator.getService(NetGameNotificationDao.class);
        dao.deleteNotificationByGame(targetId, alarmType);
        refreshAlarm(context);
    }

    private static void refreshAlarm(Context context) {
        NetGameNotificationInfo nextAlarm = findNextAlarm();

        if (nextAlarm != null) {
            scheduleAlarm(context, nextAlarm.giftTime, nextAlarm.localId);
        } else {
            cancelAlarm(context);
        }
    }

    /**
     * Deletes rows whose giftTime is at or before now, repeating until the earliest remaining row
     * lies in the future. Example: rows at now-5000 and now+60000 leave only the second, which is
     * returned. Returns null if the DAO is missing or no row remains.
     */
    private static NetGameNotificationInfo findNextAlarm() {
        NetGameNotificationInfo earliestNotification = null;
        NetGameNotificationDao dao = (NetGameNotificationDao) ServiceLocator.getService(NetGameNotificationDao.class);
        if (dao != null) {
            earliestNotification = dao.getEarliestNotification();
            while (earliestNotification != null && earliestNotification.giftTime <= System.currentTimeMillis()) {
                dao.deleteNotificationById(earliestNotification.localId);
                earliestNotification = dao.getEarliestNotification();
            }
        }
        return earliestNotification;
    }

    private static void scheduleAlarm(Context context, long giftTime, int id) {
        Intent intent = newReceiverIntent(context, "cn.brivovia.gamemanager.notifications.showNotification", "NetGameNotifications");
        intent.putExtra("_id", id);
        intent.putExtra("showType", 1);
        intent.putExtra("request", "notifictions_jump_to_page");

        // Request code 0 with a fixed action, type and receiver gives the same PendingIntent on
        // every call. FLAG_UPDATE_CURRENT refreshes its _id extra, and set with an equal
        // PendingIntent replaces the earlier alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP treats giftTime as wall-clock milliseconds, matching findNextAlarm's
        // comparison with System.currentTimeMillis, and wakes the device when it fires.
        manager.set(AlarmManager.RTC_WAKEUP, giftTime, operation);
    }

    private static void cancelAlarm(Context context) {
        // filterEquals ignores extras, so a matching action, type and receiver are enough for
        // cancel to hit the alarm set by scheduleAlarm.
        Intent intent = newReceiverIntent(context, "cn.brivovia.gamemanager.notifications.showNotification", "NetGameNotifications");
        intent.putExtra("request", "notifictions_jump_to_page");

        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(operation);
    }

    public static Intent newReceiverIntent(Context context, String action, String type) {
        Intent intent = new Intent(context, NotificationsReceiver.class);
        intent.setAction(action);
        // A null or empty type leaves no type set on the intent.
        if (!TextUtils.isEmpty(type)) {
            intent.setType(type);
        }
        return intent;
    }

}
