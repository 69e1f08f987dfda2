/*
 * Runs one background refresh pass for the manager when the network is available: it always
 * uploads the installed app list, and it uploads game properties and refreshes game info only when
 * installed games exist.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.module.logging.Logger;

class LocalInfoRefreshTask implements Runnable {
	
	
	final InstalledGameManager manager;
	
	LocalInfoRefreshTask(InstalledGameManager gameManager) {
		this.manager = gameManager;
	}

	@Override
	public void run() {
		try {

			NetworkState networkState = NetworkStateHelper.getNetworkState();
			if (networkState != NetworkState.UNAVAILABLE) {
				manager.uploadInstalledAppList();

				if (manager.installedGames.size() > 0) {
					manager.uploadGameProperties(false);
					manager.refreshGameInfoIfNeeded(false);
				}
			}

		} catch (Exception e) {
			Logger.exception(e);
		}
		// The exception is caught above, so repeatTasksStarted is cleared after every run,
		// including failed ones.
		manager.repeatTasksStarted = false;
		
	}

}
