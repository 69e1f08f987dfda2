/*
 * Value record for one game being played: its package, its start time in milliseconds and the
 * monitor it belongs to.
 */
package cn.brivovia.gamemanager.biz.n;

class GameSession {
	final PlayTimeMonitor owner;
	public String packageName;
	public long startTime;

	public GameSession(PlayTimeMonitor owner, String packageName,
			long startTime) {
		this.owner = owner;

		this.packageName = packageName;

		this.startTime = startTime;
	}
}
