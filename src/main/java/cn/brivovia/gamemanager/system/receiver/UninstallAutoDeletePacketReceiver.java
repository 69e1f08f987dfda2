/*
 * Reacts to package-removed broadcasts that are not part of an update, where EXTRA_REPLACING is
 * false. It takes the package name from the data string and hands it to UninstallDeleteTask on
 * TaskExecutor, so database and file work leave onReceive.
 */
package cn.brivovia.gamemanager.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

/**
 * 描述：卸载后删除数据包
 */
public class UninstallAutoDeletePacketReceiver extends BroadcastReceiver{
	public static final String UNINSTALL_APP_ACTION = "android.intent.action.PACKAGE_REMOVED";
	/**
	 * Set before the task is queued; the task reads preferences and shows its toast through it.
	 */
	BrivoViaClientApplication mAPP;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(UNINSTALL_APP_ACTION)
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
			mAPP = BrivoViaClientApplication.instance();
			String dataString = intent.getDataString();
			// "package:com.example.game" gives "com.example.game"; with no colon, indexOf gives -1
			// and the whole string is kept.
			String pkgName = dataString.substring(dataString.indexOf(":") + 1);
			TaskExecutor.execute(new UninstallDeleteTask(this, pkgName));
		}
	}
}
