/*
 * Sets alarms for the earliest future gift reminder stored in NetGameNotificationDao and refreshes
 * reminder data from the server. scheduleNextAlarm first purges rows whose time has passed. It
 * then sets a show alarm at the row's giftTime and a sync alarm one minute earlier. The sync path
 * (onScheduleIntent, requestSync, handleSceneResponse) fetches the latest title and body and
 * either updates or deletes the row. refresh sends the qualifying GiftDao records, and
 * handleTimeChangedResponse moves any stored times the server reports as changed.
 * onNotificationAlarm posts the notification, deletes the row and schedules the next, so rows are
 * used in time order.
 */
package cn.brivovia.gamemanager.biz.install;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.notification.NotificationHelper;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.GiftDao;
import cn.brivovia.gamemanager.model.db.NetGameNotificationDao;
import cn.brivovia.gamemanager.model.pojo.BookGiftInfo;
import cn.brivovia.gamemanager.model.pojo.NetGameNotificationInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 页面礼包在到时间的时候，需要调用接口判断礼包是否有更新
 * 
 * 
 * 
 */
public class GiftNotifyScheduler implements RequestListener {

    private static final Integer ALARM_LEAD_MILLIS = 60 * 1000; // alarm
                                                                // clock的提前时间(milliseconds)

    private int currentId;

    /**
     * Row being refreshed, held between requestSync and the asynchronous reply that
     * handleSceneResponse reads; currentId is the key used to delete it.
     */
    private NetGameNotificationInfo currentScene;

    private Context context;

    /**
     * Assigned only in onScheduleIntent; the delete at the end of handleSceneResponse goes through
     * this field, so that path expects onScheduleIntent to have run first.
     */
    private NetGameNotificationDao sceneDao;

    private GiftDao sceneRecordDao;

    /**
     * GiftDao records captured by syncSceneList; handleTimeChangedResponse walks the same list
     * with the same expired filter, so each entry it looks up was part of the request.
     */
    private List pendingScenes;

    /**
     * Only the GiftDao is fetched here; NetGameNotificationDao is looked up again on each use.
     */
    public GiftNotifyScheduler(Context context) {
        sceneRecordDao = (GiftDao) ServiceLocator.get(GiftDao.class);
        this.context = context;
    }

    /**
     * Alarm的时间到了，调用接口，查询是否有更新，如果有则获取当前的通知，或者直接删除本通知。
     * 
     * 
     * @param intent
     *            Alarm时间到了的Intent
     */
    public void onScheduleIntent(Intent intent) {
        sceneDao = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        if (sceneDao != null) {
            // The _id extra is the row id that scheduleAlarm put into the intent; it falls back to
            // 0 if absent.
            currentId = intent.getIntExtra("_id", 0);
            currentScene = sceneDao.getNotificationById(currentId);
            requestSync();
        }
    }

    private void requestSync() {
        try {
            JSONObject json = new JSONObject();
            json.put("sceneId", currentScene.targetId);
            // The server is sent giftTime plus 30 minutes (1800000 ms), while stored times sit 30
            // minutes before the server's start time. For example, a stored 10:00 is sent as
            // 10:30.
            json.put("getStarttime", currentScene.giftTime + 1800000L);
            JSONArray array = new JSONArray();
            array.put(json);
            String imei = BusinessUtil.getImei(context);
            imei = imei == null ? "" : imei;
            // The reply comes back to this object through onRequestFinished or onRequestError.
            BrivoViaClientApplication.instance().getRequestManager().execute(
                    RequestFactory.createListImeiVersionRequest(array.toString(), imei,
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode),
                    this);
        } catch (Exception e) {
            // JSON, package lookup and request failures are only printed, and the row is left as
            // it is.
            e.printStackTrace();
        }
    }

    private void handleSceneResponse(Bundle requestResult) {
        boolean touched = false;
        try {
            if (requestResult != null) {
                JSONObject resultObj = new JSONObject(requestResult.getString("data"));
                // The reply is keyed by targetId as a string; a missing key throws and, like any
                // parse failure, leaves touched false.
                JSONObject giftUpdate = resultObj.getJSONObject(String.valueOf(currentScene.targetId));
                if (giftUpdate.has("msg")) {
                    JSONObject msg = giftUpdate.getJSONObject("msg");
                    // A missing title or body becomes an empty string, and an empty title then
                    // fails isInvalidNotification, so the row is deleted.
                    currentScene.title = msg.has("title") ? msg.getString("title") : "";
                    currentScene.content = msg.has("body") ? msg.getString("body") : "";
                    NetGameNotificationDao sceneDao = (NetGameNotificationDao) ServiceLocator
                            .get(NetGameNotificationDao.class);
                    if (sceneDao == null || isInvalidNotification(currentScene))
                        touched = false;
                    else {
                        StatReporter.getInstance().countStat(
                                "noti_receive`yd_lbfh`" + currentScene.targetId + "`");
                        // This branch is the only one that keeps the row, and the show alarm
                        // already set for it stays in place.
                        sceneDao.updateNotification(currentScene);
                        touched = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!touched) { // 如果本地alarmclock礼包不存在或者取消的话。删除数据库中的数据。
            // A null result, a reply without msg, or any exception all end here: the row is
            // removed and the alarms move on to the next row.
            sceneDao.deleteNotificationById(currentId);
            scheduleNextAlarm(); // 重新设置Alarm clock
        }
    }

    /**
     * Reverses the request offset, so a server start of 10:30 is stored as 10:00; rows are matched
     * by targetId with alarm type 0.
     */
    private void updateRemindTime(long targetId, long newTime) {
        NetGameNotificationDao dao = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        if (dao != null)
            dao.updateGetGiftTime(targetId, newTime - 1800000L, 0);
    }

    private void scheduleNextAlarm() {
        NetGameNotificationInfo next = findNextRemindable();
        if (next != null) {
            // The show alarm fires at giftTime, and the sync alarm fires ALARM_LEAD_MILLIS
            // earlier; for example, giftTime 10:00:00 gives 09:59:00, which lets the content
            // refresh run before display.
            scheduleShowTime(next.giftTime, next.localId);
            long firstAlarmTimeMillis = computeAlarmTime(next.giftTime);
            scheduleAlarm(firstAlarmTimeMillis, next.localId);
        } else {
            // No future row remains, so the show-time alarm is cancelled.
            cancelAlarm();
        }
    }

    private void scheduleAlarm(long firstAlarmTimeMillis, int id) {
        Intent intent = NotificationHelper.newReceiverIntent(context,
                "cn.brivovia.gamemanager.notifications.GetGiftInfoNotification", "GetGiftInfo");
        intent.putExtra("_id", id);
        // This uses request code 0 with FLAG_UPDATE_CURRENT, and extras don't count in
        // PendingIntent matching, so a new call replaces the pending alarm and its _id instead of
        // adding another.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, firstAlarmTimeMillis, operation);
    }

    /**
     * 计算下次的alarm时间。
     */
    private long computeAlarmTime(long showTime) {
        return showTime - JsonUtils.toInteger(ALARM_LEAD_MILLIS).intValue();
    }

    private NetGameNotificationInfo findNextRemindable() {
        NetGameNotificationInfo n;
        NetGameNotificationDao dao = (NetGameNotificationDao) ServiceLocator
                .get(NetGameNotificationDao.class);
        if (dao != null) {
            // 删除所有时间已过的记录。
            for (n = dao.getEarliestNotification(); n != null
                    && n.giftTime <= System.currentTimeMillis(); n = dao.getEarliestNotification()) {
                // Rows due now or earlier are deleted one at a time, re-reading the earliest each
                // round. For example, with rows at 09:00 and 11:00 and the time now 10:00, the
                // first is deleted and the second returned; the result is null when none remain or
                // the DAO is missing.
                dao.deleteNotificationById(n.localId);
            }
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    public void refresh() {
        syncSceneList();
    }

    public void onNotificationAlarm(int id) {
        NetGameNotificationDao sceneDao = (NetGameNotificationDao) ServiceLocator
                .get(NetGameNotificationDao.class);
        NetGameNotificationInfo scene = sceneDao.getNotificationById(id);

        if (!isInvalidNotification(scene)) {
            Logger.debug("notify Time  " + scene.giftTime);
            // The notification id is the row id, so posting again with the same id replaces the
            // shown notification.
            Notification notification = buildNotification(scene, id);
            BrivoViaClientApplication.instance().getNotificationManager().notify(id, notification);
            // Type 1 rows also push their content into the interested-game summary.
            if (scene.alarmType == 1) {
                InterestedGameManager.getInstance().updateSummary(scene.gameId, scene.content);
            }
            reportNotificationDisplay(scene);
        }

        // The row is deleted whether or not it was shown, so an invalid row never blocks later
        // ones.
        if (sceneDao != null) { // 删除表中通知。
            sceneDao.deleteNotificationById(id);
        }
        scheduleNextAlarm();
    }

    /**
     * A scene counts as invalid when it is null or its title is null or empty.
     */
    public boolean isInvalidNotification(NetGameNotificationInfo scene) {
        if (scene == null) {
            return true;
        }
        if (TextUtils.isEmpty(scene.title)) {
            return true;
        }
        return false;
    }

    private void reportNotificationDisplay(NetGameNotificationInfo scene) {
        // Only alarm types 0 and 1 are counted; other types are posted without a stat.
        switch (scene.alarmType) {
        case 0:
            StatReporter.getInstance().countStat(
                    "noti_display`yd_lbfh`" + scene.targetId + "`");
            break;
        case 1:
            StatReporter.getInstance().countStat(
                    "noti_display`gz_kc`" + scene.targetId + "`");
            break;
        }
    }

    private Notification buildNotification(NetGameNotificationInfo scene, int id) {
        return NotificationHelper.buildGameNotification(context,
                3, scene.url, scene.title, scene.content, scene.localId, id,
                scene.alarmType, scene.targetId, scene.gameId);
    }

    /**
     * Builds an unsaved row from a GiftDao record: type 0, targetId from giftId, a detail-page
     * URL, and giftTime copied unchanged from getTime. Returns null when the DAO or the record is
     * missing.
     */
    private NetGameNotificationInfo loadSceneRecord(int id) {
        NetGameNotificationInfo scene = null;
        if (sceneRecordDao != null) {
            BookGiftInfo record = sceneRecordDao.getGiftById(id);
            if (record != null) {
                scene = new NetGameNotificationInfo();
                scene.alarmType = 0; // 普通礼包通知
                scene.targetId = record.giftId;
                scene.url = "/gift/detail.html?sceneId=" + record.giftId + "&gameId="
                        + record.gameId + "&pagetype=game_article";
                scene.giftTime = record.getTime;
            }
        }
        return scene;
    }

    public void handleNotificationAction(Intent intent) {
        // NotificationType selects the action: 0 inserts rows, 1 deletes by targetId and type, and
        // 2 rewrites the gift time. Each id in _Ids is resolved through loadSceneRecord, and
        // unknown ids are skipped.
        int type = intent.getIntExtra("NotificationType", 0);
        ArrayList<Integer> ids = intent.getIntegerArrayListExtra("_Ids");
        NetGameNotificationDao sceneDao = (NetGameNotificationDao) ServiceLocator
                .get(NetGameNotificationDao.class);
        if (sceneDao != null) {
            if (type == 0) {
                for (Integer id : ids) {
                    NetGameNotificationInfo scene = loadSceneRecord(id.intValue());
                    if (scene != null)
                        sceneDao.insertNotification(scene);
                }
            } else if (1 == type) {
                for (Integer id : ids) {
                    NetGameNotificationInfo scene = loadSceneRecord(id.intValue());
                    if (scene != null)
                        sceneDao.deleteNotification(scene.targetId, scene.alarmType);
                }
            } else if (2 == type) { // 更新礼包开始时间。
                for (Integer id : ids) {
                    NetGameNotificationInfo scene = loadSceneRecord(id.intValue());
                    if (scene != null) {
                        Logger.debug("tartgetid: " + scene.targetId + "alarmType: " + scene.alarmType);
                        sceneDao.updateGetGiftTime(scene.targetId, scene.giftTime, scene.alarmType);
                    }
                }
            }
            // Runs for any type value, keeping the alarms in line with the table.
            scheduleNextAlarm();
        }
    }

    private void scheduleShowTime(long showTime, int id) {
        Logger.debug("showTime: " + showTime + "_id" + id);
        Intent intent = NotificationHelper.newReceiverIntent(context,
                "cn.brivovia.gamemanager.notifications.showNotification", "NetGameNotifications");
        // cancelAlarm builds the same receiver intent, and these extras don't affect PendingIntent
        // matching.
        intent.putExtra("_id", id);
        intent.putExtra("showType", 1);
        intent.putExtra("request", "notifictions_jump_to_page");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, showTime, operation);
    }

    private void cancelAlarm() {
        Intent i = NotificationHelper.newReceiverIntent(context,
                "cn.brivovia.gamemanager.notifications.showNotification", "NetGameNotifications");
        i.putExtra("request", "notifictions_jump_to_page");
        // Built from the same receiver arguments as scheduleShowTime, so it targets the show-time
        // alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, i, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
    }

    private void syncSceneList() {
        try {
            if (sceneRecordDao != null) {
                pendingScenes = sceneRecordDao.getAllGifts();
                JSONArray array = new JSONArray();
                for (Iterator iterator = pendingScenes.iterator(); iterator.hasNext();) {
                    BookGiftInfo scene = (BookGiftInfo) iterator.next();
                    // Only records with a nonzero expired field are sent, using the same 30-minute
                    // offset as requestSync.
                    if (scene.expired != 0) {
                        JSONObject json = new JSONObject();
                        json.put("sceneId", scene.giftId);
                        json.put("getStarttime", scene.getTime + 1800000L);
                        array.put(json);
                    }
                }

                // Nothing is sent when no record qualifies, so handleTimeChangedResponse runs only
                // after a non-empty request.
                if (array.length() != 0) {
                    String imei = BusinessUtil.getImei(context);
                    imei = imei == null ? "" : imei;
                    BrivoViaClientApplication.instance().getRequestManager().execute(
                            RequestFactory.createListImeiRequest(array.toString(), imei,
                                    context.getPackageManager().getPackageInfo(
                                            context.getPackageName(), 0).versionCode), this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleTimeChangedResponse(Bundle requestResult) {
        if (requestResult != null) {
            try {
                JSONObject result = new JSONObject(requestResult.getString("data"));
                if (result != null) {
                    // 调整Alarm clock时间。
                    for (Iterator iterator = pendingScenes.iterator(); iterator.hasNext();) {
                        BookGiftInfo scene = (BookGiftInfo) iterator.next();
                        if (scene.expired == 0) {
                            continue;
                        }
                        // Each record sent must have an entry keyed by giftId; a missing one
                        // throws, which ends the loop and skips scheduleNextAlarm.
                        JSONObject sceneResult = result.getJSONObject(String.valueOf(scene.giftId));
                        if (sceneResult.getBoolean("timeChanged")) {
                            // A changed start time is stored 30 minutes earlier by
                            // updateRemindTime.
                            long newTime = JsonUtils.getLong(sceneResult, "getStarttime");
                            updateRemindTime(scene.giftId, newTime);
                        }
                    }

                    // Rescheduling happens after all updates, so the alarms follow the new
                    // earliest row.
                    scheduleNextAlarm();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Type 3601 goes to the time-change handler that walks pendingScenes, and 3701 goes to the
        // scene handler that uses currentScene; other types are ignored.
        switch (request.getRequestType()) {
        case 3601:
            handleTimeChangedResponse(resultData);
            break;

        case 3701:
            handleSceneResponse(resultData);
            break;
        }

    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType,
            int errorCode) {
        // Errors take the same routes: a null bundle makes the time handler do nothing and makes
        // the scene handler delete the row.
        switch (request.getRequestType()) {
        case 3601:
            handleTimeChangedResponse(resultData);
            break;

        case 3701:
            handleSceneResponse(resultData);
            break;
        }
    }
}
