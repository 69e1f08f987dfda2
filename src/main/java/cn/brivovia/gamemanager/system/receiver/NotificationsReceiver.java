/*
 * Forwards each received broadcast to NotificationsPushService as a service intent carrying the
 * same action and, when present, the same extras. A failure to start the service is logged and not
 * thrown out of onReceive.
 */
package cn.brivovia.gamemanager.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.system.service.NotificationsPushService;

/**
 * 描述：监听系统消息
 */
public class NotificationsReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将广播转发给推送服务
		Intent message = new Intent(context,NotificationsPushService.class);
		message.setAction(intent.getAction());
		message.setType(intent.getType());
		message.setData(intent.getData());
		Bundle extras = intent.getExtras();
		// A broadcast without extras returns null here, so putExtras is skipped.
		if(extras != null){
			message.putExtras(extras);
		}
		Logger.debug("notify==NotificationsReceiver===" + intent.getAction());
		try {
			context.startService(message);
		} catch (Exception e) {
			Logger.exception(e);
		}
	}
}
