/*
 * Keeps the locally followed games and syncs them with the server: it posts each followed game's
 * package state, then turns the reply's scene, event and apk lists into notifications, alarms,
 * summary updates and stats. The followed games live in a DAO. Ids already notified for an apk are
 * kept in memory and mirrored to preferences. The response handler reads the Context that the last
 * post stored, so a post must come before its reply is handled. Adding or removing a follow also
 * informs the sync callback and can broadcast a follow-state message.
 */
package cn.brivovia.gamemanager.biz.install;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.sync.InterestedGameCallback;
import cn.brivovia.gamemanager.biz.sync.InterestedGameSyncer;
import cn.brivovia.gamemanager.biz.upgrade.UpgradeAppManager;
import cn.brivovia.gamemanager.biz.notification.NotificationHelper;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.InterestedGameDao;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.model.pojo.NetGameNotificationInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 感兴趣的游戏接口
 */
public class InterestedGameManager implements RequestListener {
	
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static InterestedGameManager instance;
	private InterestedGameDao interestedGameDao;
	/**
	 * Game ids as strings for which an apk notification was shown; saved as a comma-joined list
	 * and read by buildGameStateArray as one of the package hints.
	 */
	private HashSet notifiedApkIds = new HashSet();
	/**
	 * Set by postInterestedGames and later passed to the event processors when the reply arrives.
	 */
	private Context context = null;
	private InterestedGameCallback listener = new InterestedGameSyncer();
	
	static public InterestedGameManager getInstance() {
		if (instance == null) {
			instance = new InterestedGameManager();
		}
		return instance;
	}
	
	/**
	 * The list is saved as "5,9," and split drops the trailing empty piece, so this restores
	 * {"5","9"}.
	 */
	private InterestedGameManager() {

		// restore notified apk list
		String ids = BrivoViaClientApplication.instance().getPreferences().getString("pre_key_apk_notified_list", "");
		String[] idArr = ids.split(",");
		for(String id: idArr) {
			notifiedApkIds.add(id);
		}
	}
	
	public void onGameActionStart(int gameId, int scene) {
		
	}
	public void onGameActionEnd(int gameId, int scene) {
		
	}
	/**
	 * Returns null for any scene outside 0–3.
	 */
	public String getSceneTag(int scene) {
		String sceneTag = null;
		switch(scene){
		case 0:
			sceneTag = "lbfhxq_yd_tz";
			break;
		case 1:
			sceneTag = "xqy_kc_gz_tz";
			break;
		case 2:
			sceneTag = "xqy_lbfh_gz_tz";
			break;
		case 3:
			sceneTag = "xqy_anb_gz_tz";
			break;
		}
		return sceneTag;
	}
	/**
	 * 点击打开
	 */
	public void trackOpenClick(int scene, int gameId) {
		// Only the open click carries a timestamp as its last field; the install and enter-game
		// stats end with an empty field.
		long time = System.currentTimeMillis();
		switch(scene){
		case 0:
			StatReporter.getInstance().countStat("btn_open`lbfhxq_yd_tz`" + gameId + "`" + time);
			break;
		case 1:
			StatReporter.getInstance().countStat("btn_open`xqy_kc_gz_tz`" + gameId + "`" + time);
			break;
		case 2:
			StatReporter.getInstance().countStat("btn_open`xqy_lbfh_gz_tz`" + gameId + "`" + time);
			break;
		case 3:
			StatReporter.getInstance().countStat("btn_open`xqy_anb_gz_tz`" + gameId + "`" + time);
			break;
		}
	}
	/**
	 * 点击安装
	 */
	public void trackInstallClick(int scene, int gameId) {
		switch(scene){
		case 0:
			StatReporter.getInstance().countStat("btn_install`lbfhxq_yd_tz`" + gameId + "`");
			break;
		case 1:
			StatReporter.getInstance().countStat("btn_install`xqy_kc_gz_tz`" + gameId + "`");
			break;
		case 2:
			StatReporter.getInstance().countStat("btn_install`xqy_lbfh_gz_tz`" + gameId + "`");
			break;
		case 3:
			StatReporter.getInstance().countStat("btn_install`xqy_anb_gz_tz`" + gameId + "`");
			break;
		}
	}
	/**
	 * 点击进入游戏
	 */
	public void trackEnterGameClick(int scene, int gameId) {
		switch(scene){
		case 0:
			StatReporter.getInstance().countStat("btn_entergame`lbfhxq_yd_tz`" + gameId + "`");
			break;
		case 1:
			StatReporter.getInstance().countStat("btn_entergame`xqy_kc_gz_tz`" + gameId + "`");
			break;
		case 2:
			StatReporter.getInstance().countStat("btn_entergame`xqy_lbfh_gz_tz`" + gameId + "`");
			break;
		case 3:
			StatReporter.getInstance().countStat("btn_entergame`xqy_anb_gz_tz`" + gameId + "`");
			break;
		}
	}
	
	/**
	 * 是否是关注的游戏
	 */
	public boolean isInterested(int gameId) {
		return getInterestedGameDao().isInterested(gameId);
	}
	
	/**
	 * 获取关注的游戏列表信息
	 */
	public List getInterestedGames() {
		 List list = getInterestedGameDao().getInterestedGames();
		 // Callers never get null, only an empty list when the DAO has none.
		 return list == null? new ArrayList(0) : list;
	}
	
	private InterestedGameDao getInterestedGameDao() {
		if (interestedGameDao == null) {
			interestedGameDao = ServiceLocator.getDao(InterestedGameDao.class);
		}
		return interestedGameDao;
	}
	
	/**
	 * 构建游戏关注状态数组
	 */
	private JSONArray buildGameStateArray() {
		// Stays null when nothing is followed, which makes postInterestedGames skip the request.
		JSONArray gameArray = null;
		List<InterestedGame> list = getInterestedGameDao().getInterestedGames();
		if (list != null && list.size() > 0) {
			DownloadDao downloadDao = ServiceLocator.getDao(DownloadDao.class);
			UpgradeAppManager uam = BrivoViaClientApplication.instance().getUpgradeAppManager();
			gameArray = new JSONArray();
			for (InterestedGame interestedGame : list) {
				JSONObject game = new JSONObject();
				// hasPkg becomes 1 at the first hint that holds: a summary that is not blank and
				// not "null", an earlier apk notification, a download record, or known upgrade
				// info. Later lookups run only while earlier ones fail.
				boolean hasPkg =  interestedGame.summary!= null && !"".equals(interestedGame.summary.trim()) && !"null".equalsIgnoreCase(interestedGame.summary.trim());
				if(!hasPkg){
					hasPkg = notifiedApkIds.contains(String.valueOf(interestedGame.gameId));
				}
				if(!hasPkg){
					hasPkg = downloadDao.hasAppRecordByGameId(interestedGame.gameId);
				}
				if(!hasPkg){
					hasPkg = uam.hasGameInfo(interestedGame.gameId);
				}
				try {
					game.put("gameId", interestedGame.gameId);
					game.put("hasPkg", hasPkg?1:0);
					gameArray.put(game);
				} catch (JSONException e) {
					Logger.error("add gameId error in getInterestedGameLocalState,gameId:" + interestedGame.gameId + " , e:" + e);
				}
			}
		}
		return gameArray;
	}
	
	/**
	 * 提交关注游戏
	 */
	private void postInterestedGames(Context context){
		// Kept for handleSyncResponse, which runs later when the request finishes.
		this.context = context;
		
		JSONArray gameArray = buildGameStateArray();
		if (gameArray != null) {
			String imei = BusinessUtil.getImei(this.context);
			if (imei == null) {
				imei = "";
			}
			try {
				BrivoViaClientApplication app = BrivoViaClientApplication.instance();
				// The second argument is 1 only when an IMEI could be read. The time sent is the
				// reqTime saved from the last reply, or now if none was saved.
				Request request = RequestFactory.createDeviceGameListRequest(gameArray.toString(), BusinessUtil.getImei(context)!=null?1:0
						, app.getPreferences().getLong("pre_key_last_post_interested_game_time", System.currentTimeMillis())
						, imei, Build.MODEL, 
						context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode,
						NetworkStateHelper.getNetworkState().getValue());
				app.getRequestManager().execute(request, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 处理返回的关注信息
	 */
	private void handleSyncResponse(Bundle data) {
		if (data != null) {
			try {
				String jsonStr = data.getString("data");
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONObject json = new JSONObject(jsonStr);
					
					// 处理event 
					processSceneEvents(context, json);
					processGameEvents(context, json);
					processApkEvents(context, json);
					
					
					// Saved after the events are processed, and sent as the last-post time on the
					// next sync.
					long reqTime = JsonUtils.getLong(json, "reqTime");
					
					SharedPreferences.Editor editor = BrivoViaClientApplication.instance().getPreferences().edit();
					editor.putLong("pre_key_last_post_interested_game_time", reqTime);
					editor.commit();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 同步信息
	 */
	public synchronized void syncInterestedGames(Context context ) {
		this.postInterestedGames(context);
		
	}
	
	
	private void processSceneEvents(Context context, JSONObject json) {
		try {
			JSONArray sceneList = json.getJSONArray("sceneList");
			if (sceneList != null) {
				int len = sceneList.length();
				for(int i=0;i<len;i++) {
					JSONObject sceneObj = sceneList.getJSONObject(i);
					if (sceneObj == null) {
						continue;
					}
					long sceneId = -1;
					if (sceneObj.has("sceneId")) {
						sceneId = JsonUtils.getLong(sceneObj, "sceneId");
					}
					int gameId = -1;
					if (sceneObj.has("gameId")) {
						gameId = sceneObj.getInt("gameId");
					}
					
					int alreadyCount = -1;
					// The per-game counter is advanced whenever gameId is present, even if sceneId
					// is missing and no notification follows.
					if (gameId != -1) {
						alreadyCount = incrementSceneCount(gameId);
					}
					
					
					// 判断是否满足条件
					if (alreadyCount != -1 && gameId != -1 && sceneId != -1) {
						String name = "";
						String summary = "";
						if (sceneObj.has("msg1")) {
							name = sceneObj.getString("msg1");
						}
						if (sceneObj.has("msg2")) {
							summary = sceneObj.getString("msg2");
						}
						
						StatReporter.getInstance().countStat("noti_receive`gz_lbfh`" + sceneId + "`");
						// 提供通知显示
						String url = "/gift/detail.html?pagetype=game_article&sceneId=" + sceneId + "&gameId=" + gameId;

						// Kind 2 plus the daily count (1 or 2) gives each of a game's two scene
						// notifications a day its own id.
						int notifyId = buildNotificationId(gameId, 2, alreadyCount);
						Notification notification = NotificationHelper.buildGameNotification(context, 3, url, name, summary, notifyId, notifyId, 2, sceneId, gameId);
						showNotification(notifyId,notification);
						
						// 需要更新 interestedGame的summary
						this.updateSummary(gameId, summary);
						
						StatReporter.getInstance().countStat("noti_display`gz_lbfh`" + sceneId + "`");
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("process scene events failed : " + e);
		}
	}
	
	/**
	 * Allows at most two scene notifications per game per formatted date, stored as
	 * "<date>_<count>". Example: a stored "<today>_1" yields count 1, saves "<today>_2" and
	 * returns 2; the next call finds "<today>_2" and returns -1. A value from another date starts
	 * again at 0 and returns 1.
	 */
	private int incrementSceneCount(int gameId) {
		BrivoViaClientApplication app = BrivoViaClientApplication.instance();
		String preKey =  "pre_key_scene_limit_count_" + gameId;
		// 判断当前时间是在一个阶段
		String limitTimes = app.getPreferences().getString(preKey, "");
		String curDate = JsonUtils.formatDate(System.currentTimeMillis());
		if ((curDate + "_2").equals(limitTimes)) {
			// 已满了
			Logger.debug("it 2 times now ,gameId:" + gameId);
			return -1;
		}
		int alreadyCount = 0;
		// The count is read from index 7 on, right after the underscore that follows the first six
		// characters.
		if (!"".equals(limitTimes) && curDate.equals(limitTimes.substring(0, 6))) {
			// 获取进行中的计数器
			alreadyCount = Integer.parseInt(limitTimes.substring(7));
		}
		// 保存留存
		SharedPreferences.Editor editor = app.getPreferences().edit();
		editor.putString(preKey, curDate + "_" + (alreadyCount+1)).commit();
		
		Logger.debug("could process this event , now alreadyCount is : " + (alreadyCount+1));
		
		return alreadyCount+1;
	}
	
	private void processGameEvents(Context context, JSONObject json) {
		try {
			JSONArray eventList = json.getJSONArray("eventList");
			if (eventList != null) {
				int len = eventList.length();
				for(int i=0;i<len;i++) {
					JSONObject eventObj = eventList.getJSONObject(i);
					if (eventObj == null) {
						continue;
					}
					long eventId = -1;
					if (eventObj.has("eventId")) {
						eventId = JsonUtils.getLong(eventObj, "eventId");
					}
					int gameId = -1;
					if (eventObj.has("gameId")) {
						gameId = eventObj.getInt("gameId");
					}
					long beginTime = -1;
					if (eventObj.has("beginTime")) {
						beginTime = JsonUtils.getLong(eventObj, "beginTime");
					}
					
					String name = null;
					if (eventObj.has("msg1")) {
						name = eventObj.getString("msg1");
					}
					String msg3 = null;
					if (eventObj.has("msg2")) {
						msg3 = eventObj.getString("msg2");
					}
					Logger.debug("processGameEvents evenId:"  + eventId + " , gameId:" + gameId + " , beginTime:" + beginTime);
					
					
					if (eventId != -1 && gameId != -1 && beginTime != -1) {
						StatReporter.getInstance().countStat("noti_receive`gz_kc`" + eventId + "`");
						// 保存到 闹钟表中
						long curTime = System.currentTimeMillis();
						NetGameNotificationInfo gameNotificationInfo = new NetGameNotificationInfo();

						// A type 1 alarm is saved at beginTime only while that time is still
						// ahead.
						if(curTime < beginTime) {
							// 构建NetGameNotificationInfo
							gameNotificationInfo.url = "/game/detail.html?pagetype=game_detail&gameId=" + gameId;
							gameNotificationInfo.title = name;
							gameNotificationInfo.content = msg3;
							gameNotificationInfo.gameId = gameId;
							gameNotificationInfo.targetId = eventId;
							gameNotificationInfo.alarmType = 1;
							gameNotificationInfo.status = 0;
							gameNotificationInfo.giftTime = beginTime;
							
							ContentValues values = new ContentValues();
							values.put("title", name);
							values.put("content", msg3);
							values.put("get_gift_time", beginTime);
							NotificationHelper.saveAlarm(context, values, gameNotificationInfo);
						}
						
						// 提前一个小时内 
						long aheadTime = beginTime - 3600000L;
						// The info object is reused. Since aheadTime is earlier than beginTime,
						// reaching here means the block above already set url, title, content and
						// ids, and only alarmType and giftTime change.
						if (curTime < aheadTime) {
							// 构建NetGameNotificationInfo
							gameNotificationInfo.alarmType = 4;
							gameNotificationInfo.giftTime = aheadTime;
							
							ContentValues values = new ContentValues();
							values.put("title", name);
							values.put("content", msg3);
							values.put("get_gift_time", aheadTime);
							NotificationHelper.saveAlarm(context, values, gameNotificationInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("processGameEvents failed : " + e);
		}
	}
	
	private void processApkEvents(Context context, JSONObject json) {
		try {
			JSONArray apkList = json.getJSONArray("apkList");
			if (apkList != null) {
				int len = apkList.length();
				for(int i=0;i<len;i++) {
					JSONObject apkObj = apkList.getJSONObject(i);
					if (apkObj == null) {
						continue;
					}
					int gameId = -1;
					if (apkObj.has("gameId")) {
						gameId = apkObj.getInt("gameId");
					}
					String name = "";
					if (apkObj.has("msg1")) {
						name = apkObj.getString("msg1");
					}
					String summary = "";
					if (apkObj.has("msg2")) {
						summary = apkObj.getString("msg2");
					}
					
					// Apk entries show a notification with kind 3 and sub-number 0. They have no
					// daily limit, so each entry received shows again under the same id.
					if (gameId != -1) {
						StatReporter.getInstance().countStat("noti_receive`gz_azb`" + gameId + "`");
						String url = "/game/detail.html?pagetype=game_detail&gameId=" + gameId;
						int notifyId = buildNotificationId(gameId, 3, 0);
						Notification notification = NotificationHelper.buildGameNotification(context, 3, url, name, summary, notifyId, notifyId, 3, 
								-1L, gameId);
						showNotification(notifyId, notification);
						this.updateSummary(gameId, summary);
						// Recording the id here makes later syncs report hasPkg 1 for this game.
						this.markApkNotified(gameId);
						StatReporter.getInstance().countStat("noti_display`gz_azb`" + gameId + "`");
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("processApkEvents failed : " + e);
		}
	}
	
	private void markApkNotified(int gameId) {
		notifiedApkIds.add(String.valueOf(gameId));
		saveApkNotifiedList();
	}
	
	private void saveApkNotifiedList() {
		StringBuilder builder = new StringBuilder();
		Iterator ite = notifiedApkIds.iterator();
		while(ite.hasNext()) {
			builder.append((String)ite.next()+",");
		}
		String ids = builder.toString();
		Logger.debug("syncApkNotifyListToPref : " + ids);
		SharedPreferences.Editor editor = BrivoViaClientApplication.instance().getPreferences().edit();
		editor.putString("pre_key_apk_notified_list", ids);
		editor.commit();
		
	}
	
	private void showNotification(int notifyId,Notification notification){
		BrivoViaClientApplication.instance().getNotificationManager().notify(notifyId, notification);
	}
	
	public void updateSummary(int gameId, String summary) {
		InterestedGameDao dao = this.getInterestedGameDao();
		ContentValues values = new ContentValues();
		values.put("summary", summary);
		dao.updateInterestedGame(values, gameId);
	}
	private int buildNotificationId(int gameId, int editNumber, int minEditNumber) {
		// Example: gameId 57, kind 2, count 1 gives 2000000 + 5700 + 20 + 1 = 2005721. Ids stay
		// distinct per game while editNumber and minEditNumber stay within 0–9.
		return 2000000 + gameId*100+editNumber*10+minEditNumber;
	}
	
	/**
	 * 关注一个游戏
	 */
	public int addInterestedGame(InterestedGame ig, boolean notifyOthers) {
		int insertId = -1;
		if (ig != null) {
			InterestedGameDao dao = this.getInterestedGameDao();
			// Returns -1 without inserting when the game is already followed. The callback is told
			// only when the insert returns an id of 0 or more.
			if (dao.getInterestedGame(ig.gameId) == null) {
				insertId = (int) dao.insertInterestedGame(ig);
				if (insertId >= 0) {
					notifyListenerAdded(ig.gameId);
				}
				Logger.debug("add to interested game table complete!");
			} else {
				Logger.error("already has this game in interested game table:" + ig.gameId);
			}
			// 发出关注游戏变化
			if (notifyOthers) {
				JSONObject obj = buildFollowStateJson(ig.gameId, ig.summary, true);
				BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.FOLLOW_STATE_CHANGE, obj, 3);
			}
			
		}
		return insertId;
	}
	/**
	 * 取消关注游戏
	 */
	public int removeInterestedGame(int gameId) {
		return removeFromDao(gameId, true);
	}
	/**
	 * Both alarm types saved by processGameEvents (1 and 4) are deleted and the message is sent
	 * even when no row was removed. Returns true only if a row was deleted.
	 */
	public boolean unfollowGame(Context context, int gameId, String summary, boolean notifyOthers) {
		int delete = getInstance().removeInterestedGame(gameId);
		// 取消闹钟推送
		NotificationHelper.deleteAlarm(context, gameId, 1);
		NotificationHelper.deleteAlarm(context, gameId, 4);
		// 发出关注游戏变化
		if (notifyOthers) {
			JSONObject obj = buildFollowStateJson(gameId, summary, false);
			BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.FOLLOW_STATE_CHANGE, obj, 3);
		}
		return delete > 0;
	}
	private int removeFromDao(int gameId, boolean notify) {
		int delete = getInterestedGameDao().deleteInterestedGame(gameId);
		// The callback hears of a removal only when a row was actually deleted.
		if (delete > 0 && notify) {
			notifyListenerRemoved(gameId);
		}
		return delete;
	}

	private void notifyListenerRemoved(int gameId) {
		if (listener != null) {
			List l = new ArrayList(1);
			l.add(Integer.valueOf(gameId));
			listener.deleteInterestedGames(l);
		}
	}
	
	private void notifyListenerAdded(int gameId) {
		if (listener != null) {
			List l = new ArrayList(1);
			l.add(Integer.valueOf(gameId));
			listener.insertInterestedGames(l);
		}
	}

	

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		int type = request.getRequestType();
		switch(type) {
			
		case 3501:
			handleSyncResponse(resultData);
			break;
		}
		
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
			int errorType, int errorCode) {
		int type = request.getRequestType();
		switch(type) {
			
		case 3501:
			handleSyncResponse(resultData);
			break;
		}
		
	}
	
	/**
	 * The summary is sent under the key "pkgName". A JSONException leaves the object with whatever
	 * keys were put before it.
	 */
	public static JSONObject buildFollowStateJson(int gameId, String summary, boolean state) {
		JSONObject json = new JSONObject();
		try {
			json.put("gameId", gameId);
			json.put("pkgName", summary);
			json.put("state", state);
		} catch (JSONException e) {
			// no op
		}
		return json;
	}

	
}
