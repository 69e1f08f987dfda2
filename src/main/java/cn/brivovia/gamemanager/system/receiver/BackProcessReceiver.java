/*
 * On every broadcast it starts the download and push services. Only a broadcast whose action is
 * "repeat_task" also makes the installed-game manager run its repeatable tasks. startServices is
 * static, so other code can start both services without a broadcast.
 */
package cn.brivovia.gamemanager.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.system.service.DownloadService;
import cn.brivovia.gamemanager.system.service.NotificationsPushService;

/**
 * 执行后台任务的接收器
 */
public class BackProcessReceiver extends BroadcastReceiver{
	private static String REPEAT_TASK_ACTION = "repeat_task";
	@Override
	public void onReceive(Context context, Intent intent) {
		startServices(context);
		if(REPEAT_TASK_ACTION.equals(intent.getAction())){
			BrivoViaClientApplication.instance().getInstalledGameManager().runRepeatableTasks();
		}
	}
	
	public static void startServices(Context context){
		context.startService(new Intent(context.getApplicationContext(), DownloadService.class));
		context.startService(new Intent(context.getApplicationContext(), NotificationsPushService.class));
	}
}
