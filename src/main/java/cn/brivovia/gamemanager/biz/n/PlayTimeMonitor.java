/*
 * Holds the play-tracking state shared with PlayMonitorCallback: the open session, the last check
 * time and a one-minute interval. It also creates that callback and passes it to PushScheduler.
 */
package cn.brivovia.gamemanager.biz.n;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.timer.Tracker;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.system.service.PushScheduler;

public class PlayTimeMonitor {
	BrivoViaClientApplication app;
	long lastCheckTime;
	long minIntervalMs;
	GameSession currentSession = null;
	private Tracker monitorCallback;

	public PlayTimeMonitor() {
		// One minute, 60000 ms, is the gap PlayMonitorCallback waits between updates to its
		// last-run time and check time.
		this.minIntervalMs = 1 * 60 * 1000L;
		this.lastCheckTime = 0L;

		this.app = BrivoViaClientApplication.instance();
	}

	public void startMonitoring() {
		// The callback is built and set up only once; later calls schedule the same instance
		// again.
		if (null == monitorCallback) {
			monitorCallback = new PlayMonitorCallback(this);
			monitorCallback.setItems(InstalledPackageUtil.getSystemPackages());
			monitorCallback.stop();
		}

		PushScheduler.schedule(monitorCallback);
	}
}
