/*
 * Initializes the app, then either enters past the splash on a fresh start, counting a startup
 * stat, or on a restore only hides the splash on the UI thread.
 */
package cn.brivovia.gamemanager.activity;

import android.os.Bundle;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

/**
 * 用户引导页初始化
 */
class UserGuideInitTask implements Runnable {

	final Bundle savedState;
	final UserGuideActivity activity;

	UserGuideInitTask(UserGuideActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		this.savedState = savedInstanceState;
	}

	@Override
	public void run() {
		activity.app.initialize();
		// A non-null saved state means the activity is being recreated, so the startup stat is not
		// counted again.
		if (savedState == null) {
			StatReporter.getInstance().countStat(
					"startup` " + BusinessUtil.getImsi(BrivoViaClientApplication.instance()) + "``");
			activity.enterAfterSplash();
		} else {
			TaskExecutor.runOnUiThread(new UserGuideStartTask(this));
		}
	}
}
