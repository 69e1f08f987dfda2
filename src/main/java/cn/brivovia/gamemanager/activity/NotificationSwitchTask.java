/*
 * Routes a notification tap to a page: after a half-second pause it stores the notification id and
 * a source flag in preferences, then sends a SWITCH_PAGE message whose target page depends on
 * substrings of the URL.
 */
package cn.brivovia.gamemanager.activity;

import android.content.SharedPreferences;

import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * 通知跳转任务
 */
class NotificationSwitchTask implements Runnable {

    final int notificationId;
    final String pageUrl;
    final int alarmType;
    final MainActivity activity;

    NotificationSwitchTask(MainActivity mainAtv, int msgId, String pageUrl, int alarmType) {
        this.activity = mainAtv;
        this.notificationId = msgId;
        this.pageUrl = pageUrl;
        this.alarmType = alarmType;
    }

    @Override
    public void run() {
        try {
            // The 500 ms sleep blocks the running thread, so this task must not run on the UI
            // thread; an interrupt only cuts the wait short.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // One editor is reused, and each commit writes everything put into it so far.
        SharedPreferences.Editor editor = activity.app.getPreferences().edit();

        editor.putInt("pref_key_from_notifictions_id", notificationId)
                .commit();
        // Checks run in order and the first match wins, so a URL containing both
        // pageType=fullscreen and game_detail goes to the fullscreen page; matching is
        // case-sensitive, so pagetype=01 matches but pageType=01 does not.
        if (pageUrl.contains("pageType=fullscreen")) {
            editor.putBoolean("pref_key_from_notifictions_special", true)
                    .commit();
            // Every branch passes 3 as arg1 with a pair of page id and URL.
            activity.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_FULLSCREEN_COMMON, pageUrl), 3);
        } else if (pageUrl.contains("game_detail") || pageUrl.contains("pagetype=01")) {
            // An alarmType of -1 stores the detail flag; any other value is stored as the alarm
            // type instead.
            if (-1 != alarmType) {
                editor.putInt("pref_key_from_notifictions_alarm_type_detail", alarmType)
                        .commit();
            } else {
                editor.putBoolean("pref_key_from_notifictions_detail", true)
                        .commit();
            }
            activity.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_GAME_DETAIL, pageUrl), 3);
        } else if (pageUrl.contains("game_article") || pageUrl.contains("pagetype=04")) {
            if (-1 != alarmType) {
                editor.putInt("pref_key_from_notifictions_alarm_type_detail", alarmType)
                        .commit();
            } else {
                editor.putBoolean("pref_key_from_notifictions_detail", true)
                        .commit();
            }
            activity.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, pageUrl), 3);
        } else {
            // Any other URL goes to the special page with the special flag set.
            editor.putBoolean("pref_key_from_notifictions_special", true)
                    .commit();
            activity.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL, pageUrl), 3);
        }
    }
}
