/*
 * A broadcast receiver that schedules itself. start sets a repeating ELAPSED_REALTIME alarm that
 * fires now and then every 300,000 ms, with this class's name as action. Each broadcast hands a
 * CheckTask to TaskExecutor. The static list holds registered classes, each at most once, and is
 * changed under the class lock.
 */
package cn.brivovia.gamemanager.system.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class CheckService extends BroadcastReceiver{
	final static String action_check_service = CheckService.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		TaskExecutor.execute(new CheckTask(this, intent, context));
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, CheckService.class);
		intent.setAction(action_check_service);
		// Request code 0 and flags 0 give the same PendingIntent on each call, so calling start
		// again replaces the earlier alarm.
		PendingIntent op = PendingIntent.getBroadcast(context, 0, intent, 0);
		long time = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, time, 300 * 1000, op);// 5分钟
	}

	final static List mList = new ArrayList(0);
	public static synchronized void register(Class clazz) {
		if (clazz != null && !mList.contains(clazz)) {
			mList.add(clazz);
		}
	}

	public static synchronized void unRegister(Class clazz) {
		if (clazz != null && mList.contains(clazz)) {
			mList.remove(clazz);
		}
	}
}
