/*
 * Carries out one broadcast or alarm action for NotificationsPushService, choosing the work by
 * comparing the action string. Connectivity changes update the service's last network state and
 * may restart the push alarm. The push alarm itself triggers stored-message processing and a list
 * request. Other actions go to GiftNotifyScheduler, the message DAO or InterestedGameManager. Any
 * exception is printed and swallowed, so run never throws.
 */
package cn.brivovia.gamemanager.system.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import cn.brivovia.gamemanager.biz.install.GiftNotifyScheduler;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.model.pojo.PushMessage;
import cn.brivovia.gamemanager.module.logging.Logger;

class PushActionTask implements Runnable {
    final NotificationsPushService service;

    final Intent intent;

    /**
     * Compared against the known action strings in run; an action that matches none of them does
     * nothing.
     */
    final String action;

    PushActionTask(NotificationsPushService service, Intent intent, String action) {
        this.service = service;
        this.intent = intent;
        this.action = action;
    }

    @Override
    public void run() {

        try {
            // 信息同步
            if (intent == null) {
                // A null intent ends the task even for actions that never read it, such as the
                // connectivity change.
                return;
            }

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 网络变化
                NetworkState newState = NetworkStateHelper.getCurrentState();
                // Only a move from another state to WIFI counts; repeated WIFI broadcasts find
                // networkEnvironment already at WIFI and skip the block.
                if (newState == NetworkState.WIFI && service.networkEnvironment != NetworkState.WIFI) {
                    long currentTime = System.currentTimeMillis();
                    long timeLast = service.app.getPreferences().getLong("netstate_changed_time", 0);
                    Logger.debug("noticelist>>>从别的网络变成wifi啦");
                    // 3600000 ms is one hour, so a switch to WIFI within an hour of the stored
                    // time leaves the alarm alone. The time is saved before the alarm restarts,
                    // and the network flag is set last.
                    if ((currentTime - timeLast) > 3600000) {// 超过一个小时连接一次网络
                        // 保存状态
                        SharedPreferences.Editor editor = service.app.getPreferences().edit();
                        editor.putLong("netstate_changed_time", currentTime)
                                .commit();
                        // 重新设置定时器
                        service.startRepeatingAlarm(service.app.getApplicationContext(),
                                "cn.brivovia.gamemanager.notifications.push",
                                service.getIntervalFor("cn.brivovia.gamemanager.notifications.push"));
                        Logger.debug("noticelist>>>重置定时器啦");
                        editor.putBoolean("notifications_push_network_state", true).commit();
                    }
                }
                // Updated on every connectivity event, whether or not the alarm was reset, so the
                // next comparison sees this state.
                service.networkEnvironment = newState;
            } else if ("cn.brivovia.gamemanager.notifications.push".equals(action)) {
                // 定时器激发
                // 获取当前应用的网络对应状态
                Boolean networkState = service.app.getPreferences().getBoolean(
                        "notifications_push_network_state", false);
                // Requests run on the first alarm, when the network flag is set, or once at least
                // nine tenths of defaultInterval have passed, which tolerates early alarms.
                // Example: a defaultInterval of 600000 gives a slack of 60000, so an alarm 540000
                // ms after lastRequestTime qualifies and one at 500000 does not.
                if (service.lastRequestTime == 0
                        || (System.currentTimeMillis() - service.lastRequestTime + service.defaultInterval / 10 >= service.defaultInterval)
                        || networkState) {
                    // Stored messages are processed before the new list is requested.
                    service.processStoredMessages();
                    service.requestNotificationList();
                }
            } else if ("cn.brivovia.gamemanager.notifications.showNotification".equals(action)) {
                // 显示通知
                Integer code = intent.getIntExtra("notifictionsCode", 0);
                int showType = intent.getIntExtra("showType", 0);

                Logger.debug("code====" + code);
                // showType 1 goes to the gift scheduler with the _id extra, 0 looks up a stored
                // message by the notifictionsCode extra, and any other value is ignored.
                if (1 == showType) {
                    int notifictionsId = intent.getIntExtra("_id", 0);
                    GiftNotifyScheduler giftScheduler = new GiftNotifyScheduler(service.app);
                    if (giftScheduler != null) {
                        giftScheduler.onNotificationAlarm(notifictionsId);
                    }
                } else {
                    if (showType == 0) {
                        PushMessage notifications = service.messageDao.findById(
                                code.intValue());
                        // An unknown code finds no message and nothing is shown.
                        if (notifications != null) {
                            service.dispatchMessage(notifications);
                        }
                    }
                }

            } else if ("cn.brivovia.gamemanager.notifications.reset.interval".equals(action)) {
                // The interval reset takes effect only when debug logging is enabled; otherwise
                // this action does nothing.
                if (Logger.isDebugEnabled()) {
                    service.startRepeatingAlarm(service.app.getApplicationContext(),
                            "cn.brivovia.gamemanager.notifications.push",
                            service.getIntervalFor("cn.brivovia.gamemanager.notifications.push"));
                }
            } else if ("cn.brivovia.gamemanager.notifications.showNetGameGift".equals(action)) {
                // 显示网游礼包通知
                GiftNotifyScheduler giftScheduler = new GiftNotifyScheduler(service.app);
                if (giftScheduler != null) {
                    giftScheduler.handleNotificationAction(intent);
                }
            } else if ("cn.brivovia.gamemanager.notifications.checkNetGameGiftTime".equals(action)) {
                // 检查网游礼包时间
                GiftNotifyScheduler giftScheduler = new GiftNotifyScheduler(service.app);
                if (giftScheduler != null) {
                    giftScheduler.refresh();
                }
            } else if ("cn.brivovia.gamemanager.notifications.showNetGameNotification".equals(action)) {
                // 显示网游通知
                InterestedGameManager.getInstance().syncInterestedGames(service.app);
            } else if ("cn.brivovia.gamemanager.notifications.GetGiftInfoNotification".equals(action)) {
                // 获取礼包信息
                GiftNotifyScheduler giftScheduler = new GiftNotifyScheduler(service.app);
                if (giftScheduler != null) {
                    giftScheduler.onScheduleIntent(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
