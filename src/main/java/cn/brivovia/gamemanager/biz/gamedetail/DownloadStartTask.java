/*
 * Starts a download for one game when run: it wraps the game info under a gameInfo key, lets the
 * stat helper add tracking data from the extra object, and hands the result to the download tasks.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.module.download.DownloadTasks;

/**
 * 启动下载任务
 * 
 *
 */
class DownloadStartTask implements Runnable {
	final GameDetailPage owner;
	final JSONObject gameInfo;
	final Object extra;
	
	DownloadStartTask(GameDetailPage owner, JSONObject gameInfo, Object extra) {
		this.owner = owner;
		this.gameInfo = gameInfo;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject();
			json.put("gameInfo", gameInfo);
			StatBuilder.setStatInfo(json, extra);
			DownloadTasks.startTask(json);
		} catch (JSONException e) {
			owner.app.showAnimationsToast("启动下载任务失败.", null, 0, 0);
			e.printStackTrace();
		}
	}
}
