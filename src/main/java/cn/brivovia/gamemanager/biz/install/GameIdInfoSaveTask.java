/*
 * Saves one package's game-id entry on a worker thread, blocking on the manager's lock until it is
 * free. saveGameId queues this task when tryLock fails, and any failure is only printed.
 */
package cn.brivovia.gamemanager.biz.install;

import org.json.JSONObject;

class GameIdInfoSaveTask implements Runnable {
	final InstalledGameManager owner;
	final String packageName;
	final JSONObject gameInfo;

	GameIdInfoSaveTask(InstalledGameManager owner, String packageName,JSONObject gameInfo) {
		this.owner = owner;
		this.packageName=packageName;
		this.gameInfo=gameInfo;
	}

	@Override
	public void run() {
		owner.lock.lock();
		try {
			owner.saveGameIdInfo(packageName,gameInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			owner.lock.unlock();
		}
	}
}
