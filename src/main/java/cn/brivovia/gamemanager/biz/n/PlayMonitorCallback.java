/*
 * Tracker callback that turns foreground-package reports into play statistics for PlayTimeMonitor.
 * Each report first closes any open GameSession and counts a btn_play event with its length in
 * seconds. It then opens a new session if the reported package is an upgrade candidate, and counts
 * a btn_open event stamped with the start time.
 */
package cn.brivovia.gamemanager.biz.n;

import cn.brivovia.gamemanager.biz.base.timer.Tracker;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.text.SimpleDateFormat;

public class PlayMonitorCallback extends Tracker {
	final PlayTimeMonitor owner;

	public PlayMonitorCallback(PlayTimeMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void reportText(String curPackage, String lastPackage, String className) {
		long curTime = System.currentTimeMillis();
		long lastTime = this.owner.app.getPreferences().getLong("notifications_service_running_lasttime", 0L);
		// The preference is written at most once per minIntervalMs, or on the first report.
		if (lastTime == 0L || curTime - lastTime >= this.owner.minIntervalMs) {
			this.owner.app.getPreferences().edit()
					.putLong("notifications_service_running_lasttime", curTime)
					.commit();
		}

		if (this.owner.lastCheckTime == 0
				|| curTime - this.owner.lastCheckTime >= this.owner.minIntervalMs) {
			this.owner.lastCheckTime = curTime;
		}

		// 离开游戏，报bt
		if (this.owner.currentSession != null) {
			InstalledGameInfo gameInfo = this.owner.app.getUpgradeAppManager().getInstalledGame(
					this.owner.currentSession.packageName);
			if ((gameInfo != null) && (gameInfo.gameId > 0)) {
				// Milliseconds become whole seconds: 95500 ms becomes 95.
				long duration = (System.currentTimeMillis() - this.owner.currentSession.startTime) / 1000L;

				Logger.debug(">>>>>>>>>>>>>>>> " + "btn_play" + "`" + duration + "`" + gameInfo.gameId + "`");
				StatReporter.getInstance().countStat(
						"btn_play" + "`" + duration + "`" + gameInfo.gameId + "`");
			}
			// The session ends on every report, even when no game id was found.
			this.owner.currentSession = null;
		}

		// The session was cleared just above, so only the candidate check decides whether a new
		// one opens.
		if ((this.owner.currentSession == null)
				&& (this.owner.app.getUpgradeAppManager().isUpgradeCandidate(curPackage))) {
			this.owner.currentSession = new GameSession(
					this.owner, curPackage, System.currentTimeMillis());
			InstalledGameInfo gameInfo = this.owner.app
					.getUpgradeAppManager()
					.getInstalledGame(this.owner.currentSession.packageName);
			// The session stays open even when btn_open is skipped, for example when the previous
			// package is this app. Its play time is then still counted when it closes.
			if ((gameInfo == null) || (gameInfo.gameId <= 0)
					|| (this.owner.app.getPackageName().equals(lastPackage))) {
				return;
			}

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

			StatReporter
					.getInstance()
					.countStat(
							"btn_open"
									+ "`sj`"
									+ gameInfo.gameId
									+ "`"
									+ simpleDateFormat.format(Long.valueOf(this.owner.currentSession.startTime)));
		}
	}

	@Override
	public void reportDuration(String pkg, long duration, long checkTime) {
	}
}
