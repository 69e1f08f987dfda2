/*
 * Collects the distinct game ids of the manager's installed games and, if there is at least one,
 * sends two requests through the app's request manager with the manager as listener. Everything
 * runs while holding the manager's lock, which is released in the finally block even if a step
 * throws.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.util.ArrayList;

import org.json.JSONArray;

class GiftInfoUpdateTask implements Runnable {
	
	final InstalledGameManager manager;
	
	GiftInfoUpdateTask(InstalledGameManager gameManager) {
		this.manager = gameManager;
	}
	

	@Override
	public void run() {
		try {
			manager.lock.lock();
			
			JSONArray array = new JSONArray();
			StringBuilder sb = new StringBuilder();
			Request request;
			// Example: ids 5, 5, -1, 9 leave array as [5,9] and sb as "5,9,", so the second
			// request gets the comma list with its trailing comma.
			for(InstalledGameInfo gameInfo : (ArrayList<InstalledGameInfo>) manager.installedGames) {
				// Skips -1 and any value already listed as a whole entry in sb, so array
				// and sb list the same values once each.
				if (gameInfo.gameId != -1 && ("," + sb).indexOf("," + gameInfo.gameId + ",") == -1) {
					array.put(gameInfo.gameId);
					sb.append(gameInfo.gameId).append(",");
				}
			}
			Logger.debug("GameIdArray: " + array.toString());
			
			if (array.length() > 0) {
				request = RequestFactory.createGameIdsRequest(array.toString());
				manager.app.getRequestManager().execute(request, manager);
				
				// Falls back to 0 when no last-update time has been stored.
				long lastUpdate = manager.app.getPreferences().getLong("update_gift_info_last_time", 0);
				request = RequestFactory.createGameUpdateRequest(sb.toString(), lastUpdate);
				manager.app.getRequestManager().execute(request, manager);
			}
		} finally {
			manager.lock.unlock();
		}
	}

}
