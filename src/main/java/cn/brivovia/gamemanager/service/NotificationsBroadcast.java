package cn.brivovia.gamemanager.service;

import cn.brivovia.gamemanager.system.receiver.NotificationsReceiver;

/**
 * 描述：监听系统通知接收器
 */
public class NotificationsBroadcast extends NotificationsReceiver{
}
