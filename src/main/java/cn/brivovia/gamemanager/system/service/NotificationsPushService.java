/*
 * Runs in the background to pull push messages from the server and turn them into system
 * notifications. onCreate arms three repeating broadcast alarms, with intervals from
 * getIntervalFor, and onMessage re-arms two of them when flexible parameters change; each start
 * command that has an action is handed to a PushActionTask on TaskExecutor.
 * requestNotificationList posts the installed-app list, and onRequestFinished sorts the returned
 * messages by msgId and passes them to saveNotifications. saveNotifications stores each message
 * through messageDao and hands it to processMessage, which shows it now, sets an exact alarm for
 * later, or marks it expired through displayState. showNotification picks the notification id from
 * a fixed id, a stored msgId mapping or the rotating notifyIds pool.
 */
package cn.brivovia.gamemanager.system.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.notification.NotificationHelper;
import cn.brivovia.gamemanager.biz.quickdown.QuickDownloadServer;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.biz.util.JsonPrefsUtil;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.NotificationDao;
import cn.brivovia.gamemanager.model.pojo.PushMessage;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.net.request.RequestFactory;
import cn.brivovia.gamemanager.system.receiver.NotificationsReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知推送服务
 */
@SuppressLint("SimpleDateFormat")
public class NotificationsPushService extends Service implements
        cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener, MessageListener {
    
    /**
     * Caches one PendingIntent per alarm action string, so startRepeatingAlarm can cancel the
     * existing alarm with the same PendingIntent before re-arming it.
     */
    private HashMap alarmIntents = new HashMap(3);

    private QuickDownloadServer quickDownloadMonitor;

    private PushScheduler pushScheduler;
    
    NotificationDao messageDao;

    private NotificationsReceiver receiver;

    NetworkState networkEnvironment;
    
    /**
     * Pool of two notification ids for messages with no stored id; showNotification uses the head
     * and moves it to the tail, so such messages alternate between these ids and a third one
     * replaces the oldest of the two.
     */
    private List notifyIds = new ArrayList(Arrays.asList(new Integer[] {
            1008611, 1008612
    }));

    BrivoViaClientApplication app;
    
    long defaultInterval;

    /**
     * Result of InstalledPackageUtil.getInstalledPackageList, kept from the request until its
     * response: element 0 is the app-list JSON sent to the server, and element 1 is hashed into
     * preferences when the response arrives, after which the field is cleared.
     */
    private String[] appListInfo = null;
    
    /**
     * msgId string to notification id, loaded once in onCreate; showNotification writes new pairs
     * through JsonPrefsUtil and not into this object.
     */
    private JSONObject msgIdToNotifyId;
    
    /**
     * Epoch ms of the last handled list response; restored from preferences in onCreate and saved
     * again in onRequestFinished.
     */
    long lastRequestTime;
    
    /**
     * Refreshed from the user setting on every start command that carries an action; when false,
     * showNotification returns before posting, updating the database or reporting stats.
     */
    private boolean receiveEnabled = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (BrivoViaClientApplication) getApplication();
        CheckService.register(NotificationsPushService.class);
        
        // start scheduler
        pushScheduler = new PushScheduler(this);
        pushScheduler.start();

        // start quick download server
        quickDownloadMonitor = new QuickDownloadServer(this);
        quickDownloadMonitor.start();
        
        messageDao = (NotificationDao)ServiceLocator.get(NotificationDao.class);
        networkEnvironment = NetworkStateHelper.getNetworkState();
        lastRequestTime = app.getPreferences().getLong("notifications_push_last_time", 0);
        
        Logger.debug("notify===setAlarm");
        // In ms; the fallback for the push alarm and for unknown actions in getIntervalFor, so it
        // must be set before the startRepeatingAlarm calls below read it.
        defaultInterval = Integer.valueOf(getResources().getInteger(R.integer.notifications_interval));
        startRepeatingAlarm(app, "cn.brivovia.gamemanager.notifications.push",
                getIntervalFor("cn.brivovia.gamemanager.notifications.push"));
        
        // 检查用户领取礼包的时间
        startRepeatingAlarm(app, "cn.brivovia.gamemanager.notifications.checkNetGameGiftTime",
                getIntervalFor("cn.brivovia.gamemanager.notifications.checkNetGameGiftTime"));
        
        // 检测用户收藏的网游，并对其进行相关时间提醒
        startRepeatingAlarm(app, "cn.brivovia.gamemanager.notifications.showNetGameNotification",
                getIntervalFor("cn.brivovia.gamemanager.notifications.showNetGameNotification"));
        
        // Lets onMessage re-arm the gift-time and interested-game alarms when their flexible
        // parameters change; removed again in onDestroy.
        app.getMessagePump().addListener(MessageType.FLEX_PARAM_CHANGES, this);
        // Loaded here, before any notification can be shown, because showNotification consults it
        // to reuse ids.
        msgIdToNotifyId = JsonPrefsUtil.getJsonPrefs("notifications_msgid_mate_notifyid");
        // 注册接收者
        receiver = new NotificationsReceiver();
        // The package data scheme is required because install and removal broadcasts carry a
        // package: URI, and a filter without that scheme would not match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
        // 前台运行
        if (Build.VERSION.SDK_INT <= 17) {
            startForeground(NotificationsPushService.class.hashCode(),
                    new Notification());
        }
     
    }

    @Override
    public void onDestroy() {
        
        // Teardown undoes onCreate: receiver, message listener, scheduler and download server.
        unregisterReceiver(receiver);
        app.getMessagePump().removeAllListeners(this);
        pushScheduler.stop();
        // stop quick download server
        quickDownloadMonitor.stop();
        super.onDestroy();
    }

    /**
     * Intents without an action are ignored. Work runs off the main thread through TaskExecutor.
     * START_STICKY lets the system restart the service with a null intent, which the null check
     * skips.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                Logger.debug("notify===onStartCommand=" + action);
                receiveEnabled = app.getPreferences().getBoolean(
                        "pref_receive_notifications",
                        true);

                PushActionTask pushTask = new PushActionTask(this, intent,
                        action);
                TaskExecutor.execute(pushTask);
            }
        }
        return START_STICKY;
    }
    
    /**
     * Turns the app-list JSON object into the request body: the object's values, without their
     * keys, are collected into an array that is sent as a string under applist, with the last
     * start-up time, network environment and, while still valid, inittime. If appList is not valid
     * JSON, the exception is caught at the first parse, so an empty object is returned.
     */
    private JSONObject buildListBody(final String appList) {
        JSONObject listBody = new JSONObject();
        try {
            JSONObject nativeBody = new JSONObject(appList);
            JSONArray jsonArr = new JSONArray();
            Iterator<String> iter = nativeBody.keys();
            while (iter.hasNext()) {
                jsonArr.put(nativeBody.get(iter.next()));
            }
            listBody = new JSONObject();
            listBody.put("ucid", "");
            listBody.put("lasttime", BusinessUtil.getLastStartUpTime());
            listBody.put("applist", jsonArr.toString());
            listBody.put("netenv", NetworkStateHelper.getInstance().getNetworkEnv());
            long inittime = getInitTime();
            if (inittime != 0) {
                listBody.put("inittime", inittime);
            }
            Logger.debug("notifyList_body_para=" + listBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listBody;
    }
    
    /**
     * Returns pref_init_time only while now is earlier than pref_init_time_valida; an unset
     * validity of 0 or an expired one yields 0, and buildListBody then leaves inittime out.
     */
    private long getInitTime() {
        try {
            SharedPreferences prefs = app.getPreferences();
            long initTime = prefs.getLong("pref_init_time", 0);
            long validaTime = prefs.getLong("pref_init_time_valida", 0);
            if (System.currentTimeMillis() < validaTime) {
                return initTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Does nothing when the installed-package list is null. The stat line joins tag, formatted
     * time, uuid and network env with backticks; the response is delivered to onRequestFinished
     * because this service is passed as listener.
     */
    final void requestNotificationList() {
        // 数据采集
        appListInfo = InstalledPackageUtil.getInstalledPackageList();
        if (appListInfo != null) {
            JSONObject listBody = buildListBody(appListInfo[0]);
            String stat = String.format("msg_request`%s`%s`%s", JsonUtils.formatTime(
                    System.currentTimeMillis()), app.getOrCreateUuid(), NetworkStateHelper
                    .getInstance().getNetworkEnv());
            StatReporter.getInstance().countStat(stat);
            Logger.debug(">>>> stat: " + stat);

            BrivoViaClientApplication.instance().getRequestManager()
                    .execute(RequestFactory.createBodyRequest(listBody.toString()),
                            this);
        }
    }
    
    /**
     * Sorts in place, ascending by msgId: for each position i, every later element with a smaller
     * msgId is swapped into i and becomes the new minimum. Example msgIds [5,3,1]: i=0 swaps in 3,
     * giving [3,5,1], then 1, giving [1,5,3]; i=1 swaps in 3, giving [1,3,5]. Throws JSONException
     * if an element has no integer msgId.
     */
    private static void sortByMsgId(JSONArray jArray) throws JSONException {
        for (int i = 0; i < jArray.length(); i++) {
            int minJsonObjIndexT = jArray.getJSONObject(i).getInt("msgId");
            for (int j = i + 1; j < jArray.length(); j++) {
                if (minJsonObjIndexT > jArray.getJSONObject(j).getInt("msgId") ) {
                    JSONObject temp = jArray.getJSONObject(j);
                    jArray.put(j,jArray.getJSONObject(i));
                    jArray.put(i, temp);
                    minJsonObjIndexT = temp.getInt("msgId");
                }
            }
            Logger.debug("noticelist>>>\u6570\u636e\u554a>>"
                    + jArray.toString());
        }
    }

    /**
     * Every field read below except the four validity fields is required; a missing one throws,
     * the outer catch takes it, and the elements after it are neither stored nor processed, and
     * the id map is not saved.
     */
    private void saveNotifications(JSONArray notifications) {
        long nowtime = new Date().getTime();
        try {
            boolean isStoreToNetworkPrefs = app.getPreferences().getBoolean(
                    "notifications_push_network_state", false);

            // Gives each received msgId the same receipt time; saved under one of two preference
            // keys, chosen by the notifications_push_network_state flag read above.
            Map exactTime = new HashMap();
            String lasttime = String.valueOf(System.currentTimeMillis());
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject element = notifications.getJSONObject(i);
                int msgId = element.getInt("msgId");
                int type = element.getInt("typeId");
                String title = element.getString("title");
                String summary = element.getString("summary");
                long displayTime = element.getLong("displayTime");
                String targetLocation = element.getString("targetLocation");
                
                int display = 0;
                long validStartTime = 0;
                long validEndTime = 0;
                String showStartTime = "";
                String showEndTime = "";
                // Validity fields are read only when both validStartTime and validEndTime exist,
                // and then showStartTime and showEndTime are required too; otherwise
                // validStartTime stays 0, which processMessage treats as no validity window.
                if(element.has("validStartTime")&&element.has("validEndTime")){
                    validStartTime = element.getLong("validStartTime");
                    validEndTime = element.getLong("validEndTime");
                    showStartTime = element.getString("showStartTime");
                    showEndTime = element.getString("showEndTime");
                }
                PushMessage msg = new PushMessage(msgId, type, title, summary,
                        displayTime, targetLocation, display, validStartTime, validEndTime, showStartTime, showEndTime);
                // The lookup picks update or insert, so a msgId that arrives again goes to update
                // rather than a second insert.
                PushMessage mSMstore = messageDao.findById(msgId);
                
                exactTime.put(String.valueOf(msg.msgId), lasttime);
                if (mSMstore != null) {
                    // 更新
                    messageDao.update(msg);
                } else {
                    // 插入
                    messageDao.insert(msg);
                }
                
                StatReporter.getInstance().countStat("msg_receive`" + msg.msgId + "`" + msg.type + "`");
                // processMessage changes displayState only on this object; the stored row keeps
                // the state it was saved with unless showNotification sets it to 1.
                PushMessage mSMstoreTemp = processMessage(msg, nowtime);
                Logger.debug("msg_receive`" + mSMstoreTemp.msgId + "`" + mSMstoreTemp.type + "`");
            }
            // 保存推送成功通知id
            if (isStoreToNetworkPrefs) {
                JsonPrefsUtil.putJsonPrefs(exactTime, "notifications_push_network_ids");
            } else {
                JsonPrefsUtil.putJsonPrefs(exactTime, "notifications_push_normal_ids");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Handles a message with a daily window from startDayjump to endDayjump on today's date, all
     * in epoch ms. Before the window, a random moment in its first ten minutes is scheduled;
     * inside those ten minutes, a random moment is drawn and shown now if already past, else
     * scheduled; later but before the window end, it is shown now; after the window, tomorrow's
     * first ten minutes are used if tomorrow's start is before validEndTime, else the state
     * becomes 2.
     */
    private void scheduleMessage(PushMessage mSMstore, Long nowtime, long today, long startDayjump, long endDayjump) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        int nowlarge = nowtime >= startDayjump ? 1 : 0;
        // True when now is at most ten minutes after the daily start; it only matters once
        // nowlarge is 1.
        int nowsmall = nowtime <= 10 * 60 * 1000 + startDayjump ? 1 : 0;
        int whennext = nowtime < endDayjump ? 1 : 0;

        // 定义一天中的10分钟
        Integer HOURS_10MINUTE = 10 * 60 * 1000;
        if (nowlarge == 0) {
            // 还没到今天显示的时间段，就随机判断一个时间点进入显示alarm
            Long TIME_10_MINUTE = HOURS_10MINUTE.longValue();
            // The bound given to JsonUtils.random is ten minutes, or validEndTime minus
            // startDayjump when that is shorter. Example: a start of 09:00 with validity ending
            // 09:04 gives 240000 ms, and validity ending 12:00 gives 600000 ms.
            long random = JsonUtils.random(Integer.valueOf((TIME_10_MINUTE + startDayjump > mSMstore.validEndTime
                    ? Long.valueOf(mSMstore.validEndTime - startDayjump)
                    : TIME_10_MINUTE).intValue())).intValue()
                    + startDayjump;
            Logger.debug("还没到今天显示时间random====sdf="
                    + dft.format(random) + "     ,  "
                    + mSMstore.msgId + "");
            scheduleJumpAlarm(NotificationsPushService.this, mSMstore.msgId,
                    random);
            // State 0 marks the message as waiting for its alarm.
            mSMstore.displayState = 0;
        } else if (nowsmall != 0) {
            // 当前时间处于今天显示时间后的十分钟之内
            long random = startDayjump
                    + JsonUtils.random(
                            HOURS_10MINUTE).intValue();
            // Example: start 09:00 and now 09:03; a random 09:01 is shown now, while a random
            // 09:07 gets an alarm at 09:07.
            if (nowtime > random) {
                // 如果这个显示时间已经过了, 则直接显示
                Logger.debug("大于今天的显示时间且处于前十分钟,随机出来的时间已经过了当前时间random====sdf="
                        + dft.format(random) + "     ,  " + mSMstore.msgId + "");
                dispatchMessage(mSMstore);
                mSMstore.displayState = 1;
            } else {
                Logger.debug("大于今天的显示时间且处于前十分钟random====sdf="
                        + dft.format(random) + "     ,  "
                        + mSMstore.msgId + "");
                scheduleJumpAlarm(NotificationsPushService.this, mSMstore.msgId,
                        random);
                mSMstore.displayState = 0;
            }
        } else if (whennext != 0) {
            // 如果当前时间大于显示时间后的十分钟，并且小于显示结束时间
            Logger.debug("如果当前时间大于显示时间后的十分钟，并且小于显示结束时间random====sdf=     ,  "
                    + mSMstore.msgId);
            dispatchMessage(mSMstore);
            mSMstore.displayState = 1;
        } else if (startDayjump + (long) 24 * 60 * 60 * 1000 < mSMstore.validEndTime) {
            // 如果当前时间大于显示结束时间, 则随机定义 次日的时间内显示
            Long TIME_10_MINUTE = HOURS_10MINUTE.longValue();
            // Tomorrow's start is startDayjump plus 86400000 ms; the bound is ten minutes, or the
            // time from tomorrow's start to validEndTime when that is shorter.
            long random = startDayjump + (long) 24 * 60 * 60 * 1000
                    + JsonUtils.random(Integer.valueOf((HOURS_10MINUTE
                            + (startDayjump + (long) 24 * 60 * 60 * 1000) > mSMstore.validEndTime
                            ? Long.valueOf(mSMstore.validEndTime - (startDayjump + (long) 24 * 60 * 60 * 1000))
                            : TIME_10_MINUTE).intValue())).intValue();

            Logger.debug("第二天显示时间random====sdf="
                    + dft.format(random) + "     ,  "
                    + mSMstore.msgId + "");
            scheduleJumpAlarm(NotificationsPushService.this, mSMstore.msgId,
                    random);
            mSMstore.displayState = 0;
        } else {
            // 次日已超出有效期，则记为超时
            mSMstore.displayState = 2;
        }
    }

    /**
     * Cases follow which timing fields are set. With validStartTime non-zero, now must lie
     * strictly between validStartTime and validEndTime; a non-empty daily window then goes to
     * scheduleMessage and an empty one is shown now. Otherwise a future displayTime gets an exact
     * alarm and a past one gets state 2; with neither field set, the message is shown at once. Any
     * exception, such as a show time that does not parse as HH:mm:ss, is caught and the object
     * returned as it stands.
     */
    private PushMessage processMessage(PushMessage mSMstore, long nowtime) {

        try {
            // 考量有效期
            if (mSMstore.validStartTime != 0) {
                int timer = (nowtime > mSMstore.validStartTime && nowtime < mSMstore.validEndTime) ? 1 : 0;
                if (timer != 0) {
                    if (!mSMstore.showStartTime.equals("") && !mSMstore.showEndTime.equals("")) {
                        // 对每天的显示开始时间是否超过了现在的时间

                        SimpleDateFormat dftDay = new SimpleDateFormat(
                                "yyyyMMdd");
                        SimpleDateFormat dft = new SimpleDateFormat(
                                "yyyyMMdd HH:mm:ss");
                        // today is midnight of the local day; startDayjump and endDayjump join
                        // today's date with the show times, so a window of 20:00:00 to 22:00:00
                        // becomes two epoch values for today.
                        long today = dftDay.parse(dftDay.format(nowtime))
                                .getTime();
                        long startDayjump = dft.parse(
                                dftDay.format(nowtime) + " "
                                        + mSMstore.showStartTime).getTime();
                        long endDayjump = dft.parse(
                                dftDay.format(nowtime) + " "
                                        + mSMstore.showEndTime).getTime();
                        scheduleMessage(mSMstore, nowtime, today, startDayjump, endDayjump);
                    } else {
                        // 直接显示
                        Logger.debug("如果显示时间为空random====sdf=     ,  " + mSMstore.msgId + "");
                        dispatchMessage(mSMstore);
                    }
                } else {
                    // 不在有效期内, 则不显示, 记为超时
                    mSMstore.displayState = 2;
                }
            } else if (mSMstore.displayTime != 0) {
                if (nowtime > mSMstore.displayTime) {
                    // 已过显示时间, 记为超时
                    mSMstore.displayState = 2;
                } else {
                    // 未到显示时间, 设定闹钟到时显示
                    scheduleJumpAlarm(getApplicationContext(), mSMstore.msgId,
                            mSMstore.displayTime);
                    mSMstore.displayState = 0;
                }
            } else {
                dispatchMessage(mSMstore);
                mSMstore.displayState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSMstore;
    }
    
    /**
     * Type 2 is suppressed on channels starting with wm, in any case, for seven days after
     * pref_init_time; an unset value of 0 never suppresses. Otherwise type 2 falls through to
     * default and is shown like any other type, with 1008611 plus msgId as the id argument.
     */
    void dispatchMessage(PushMessage mSMstore) {
        switch (mSMstore.type) {
        case 2:
            // 检查是否是WM包
            String channelId = BusinessUtil
                    .getChannelId(NotificationsPushService.this);
            if (channelId.toLowerCase().startsWith("wm")) {
                // 首次安装7天之内不显示此类通知
                boolean mm = app.getPreferences().getLong(
                        "pref_init_time",
                        0)
                        + 7l * 24 * 60 * 60 * 1000 > System
                        .currentTimeMillis();
                if (mm) {
                    // not show
                    break;
                }
            }
        default:
            // show
            showNotification(mSMstore, 1008611 + mSMstore.msgId);
            break;
        }
    }

    /**
     * Type 1 always posts under the fixed id 1008613. A msgId found in msgIdToNotifyId reuses its
     * stored id, so a re-sent message replaces its earlier notification; any other takes the head
     * of notifyIds and rotates it. Example: pool [1008611, 1008612] gives 1008611 and leaves
     * [1008612, 1008611]. The notificationId argument goes only to NotificationHelper, not to
     * notify.
     */
    private void showNotification(PushMessage message, int notificationId) {
        if (!receiveEnabled || message == null) {
            return;
        }
        
        Notification notification = NotificationHelper
                .buildPushNotification(getApplicationContext(), message, notificationId);
        NotificationManager notificationManager = app.getNotificationManager();
        if (message.type == 1) {
            notificationManager.notify(1008613, notification);
        } else if (msgIdToNotifyId!=null&&msgIdToNotifyId.length()>0&&msgIdToNotifyId.has(message.msgId+"")) {
            try {
                notificationManager.notify(msgIdToNotifyId.getInt(message.msgId+""), notification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            int notifyid = (Integer) notifyIds.get(0);
            notificationManager.notify(notifyid, notification);
            
            notifyIds.remove(0);
            notifyIds.add(notifyid);
            Map maps = new HashMap();  
            maps.put(message.msgId+"", ""+notifyid);  
            JsonPrefsUtil.putJsonPrefs(maps, "notifications_msgid_mate_notifyid");
        }
        Logger.debug(notifyIds.get(0) +","+notifyIds.get(1));
        // 更新下数据库
        messageDao.setDisplayState(message.msgId, 1);
        
        StatReporter.getInstance().countStat("msg_display`"+message.msgId+"`"+message.type+"`");
        Logger.debug("msg_display`"+message.msgId+"`"+message.displayState+"`");
    }
    
    /**
     * One-shot RTC_WAKEUP alarm at the wall-clock time jumpParam that broadcasts the
     * showNotification action with the msgId as notifictionsCode. The request code is 0 for every
     * message and extras do not count in intent matching, so any difference between PendingIntents
     * of different messages has to come from the intent built by newReceiverIntent.
     */
    private void scheduleJumpAlarm(final Context context,
            final int inNotificationsCode, final long jumpParam) {
        Intent notifyIntent = NotificationHelper.newReceiverIntent(context,
                "cn.brivovia.gamemanager.notifications.showNotification", "NotificationsIn"
                        + inNotificationsCode);
        notifyIntent.putExtra("notifictionsCode", inNotificationsCode);
        notifyIntent.putExtra("request", "notifictions_jump_to_page");
        // create pending intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                notifyIntent, 0);

        // schedule pending intent
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, jumpParam, pendingIntent);
    }

    /**
     * Runs processMessage again, with one shared current time, on every message that
     * findByDisplayState(0, null) returns, so waiting messages get their alarms set again or are
     * shown once their time has come.
     */
    final void processStoredMessages() {
        // 处理数据库中尚未显示的消息数据
        List oldpush = messageDao.findByDisplayState(0, null);
        if (oldpush!=null&&oldpush.size()>0) {
            long nowtime2 = System.currentTimeMillis();
            for (Iterator iterator2 = oldpush.iterator(); iterator2.hasNext();) {
                PushMessage mSMstore = (PushMessage) iterator2
                        .next();
                processMessage(mSMstore,nowtime2);
            }
        }
          
    }
    
    /**
     * Interval in ms for each alarm action: the gift-time check defaults to one hour and the
     * interested-game check to ten minutes, both set through FlexParams; the push alarm uses the
     * user setting setting_notifications_time, falling back to defaultInterval as unknown actions
     * do.
     */
    long getIntervalFor(String action) {
        long alarmInterval;
        if ("cn.brivovia.gamemanager.notifications.checkNetGameGiftTime".equals(action)) {
            alarmInterval = FlexParams.getLong("check_get_gift_time_interval", 3600 * 1000);
        } else if ("cn.brivovia.gamemanager.notifications.showNetGameNotification".equals(action)) {
            alarmInterval = FlexParams.getLong("check_interested_game_interval", 600 * 1000);
        } else if ("cn.brivovia.gamemanager.notifications.push".equals(action)) {
            alarmInterval = app.getPreferences().getLong("setting_notifications_time", defaultInterval);
        } else {
            alarmInterval = defaultInterval;
        }
        return alarmInterval;
    }
    
    /**
     * Every alarm intent gets the same data URI and request code 0, so the action, plus whatever
     * newReceiverIntent sets, is what tells the alarms' PendingIntents apart.
     */
    private PendingIntent createAlarmIntent(Context context, String action) {
        Intent intent = NotificationHelper.newReceiverIntent(context, action, null);
        intent.setData(Uri.parse("content://cn.brivovia.gamemanager/1"));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        return pendingIntent;
    }
    
    /**
     * The first trigger is 10 s after boot on the elapsed-realtime clock, normally already past,
     * so the alarm fires almost at once and then repeats every interval ms.
     */
    void startRepeatingAlarm(Context context, String action, long interval) {
        Logger.debug("startCheckTimeAlarm action : " + action + " , in:" + interval);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = (PendingIntent) alarmIntents.get(action);
        
        if (pendingIntent == null) {
            pendingIntent = createAlarmIntent(context, action);
            alarmIntents.put(action, pendingIntent);
        }
        
        // Cancelling first means a new interval replaces the old schedule instead of running
        // beside it.
        am.cancel(pendingIntent);
        // try to trigger the alarm when it is set
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 10 * 1000, interval, pendingIntent);
    }

    /**
     * msg.obj is parsed as JSON of the changed parameters; only the two keys below cause a re-arm,
     * and each reads the new value back through getIntervalFor. The push alarm's interval is not
     * re-armed here.
     */
    @Override
    public void onMessage(PooledMessage msg) {
        switch (msg.type) {
            case FLEX_PARAM_CHANGES: {
                String value = String.valueOf(msg.obj);
                try {
                    JSONObject jsonObj = new JSONObject(value);
                    if (jsonObj.has("check_get_gift_time_interval")) {
                        startRepeatingAlarm(app.getApplicationContext(),
                                "cn.brivovia.gamemanager.notifications.checkNetGameGiftTime",
                                getIntervalFor("cn.brivovia.gamemanager.notifications.checkNetGameGiftTime"));
                    }

                    if (jsonObj.has("check_interested_game_interval")) {
                        startRepeatingAlarm(app.getApplicationContext(),
                                "cn.brivovia.gamemanager.notifications.showNetGameNotification",
                                getIntervalFor("cn.brivovia.gamemanager.notifications.showNetGameNotification"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only request type 1601 is handled. A total that is missing or 0 skips storage but still
     * updates lastRequestTime and the app-list hash, while any exception skips both. The
     * network-state flag is cleared after each 1601 response, even when parsing fails.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 1601:
                String value = resultData.get("notification_list").toString();
                try {
                    JSONObject notificationsList = new JSONObject(value);
                    if (notificationsList != null) {                        
                        Logger.debug(">>>> response: " + notificationsList.toString());
                        if (notificationsList.has("total") && notificationsList.getInt("total") != 0) {
                            JSONArray notifications = notificationsList.getJSONArray("noticelist");
                            sortByMsgId(notifications);
                            // 统一存储至本地
                            saveNotifications(notifications);
                        }
                        
                        lastRequestTime = System.currentTimeMillis();
                        app.getPreferences().edit().putLong("notifications_push_last_time", lastRequestTime).commit();
                        
                        if (appListInfo != null && !TextUtils.isEmpty(appListInfo[1])) {
                            // 保存安装应用列表信息签名
                            app.getPreferences().edit().putInt("pre_key_app_list_hashcode", appListInfo[1].hashCode()).commit();
                            appListInfo = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                app.getPreferences().edit().putBoolean("notifications_push_network_state", false).commit();
                break;
            default:
                break;
        }
    }

    /**
     * Errors change nothing: lastRequestTime and the network-state flag keep their values.
     */
    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType,
            int errorCode) {
        
    }
}
