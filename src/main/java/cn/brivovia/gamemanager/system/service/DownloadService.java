/*
 * Runs game downloads as a service. Start intents carry a record to download or a notification
 * button code, and pause, resume, start and refresh work is posted as task objects to one
 * BackgroundWorker. Records of one game share a key combining game id and package name; running
 * tasks are kept by playType and notifications by the key's hashCode. Network-change messages
 * pause all downloads when Wi-Fi is lost and resume pending ones when it returns. State changes
 * persist retryCount: 0 on start, 8 when queued, 2 on pause or cancel, 9 on a Wi-Fi pause.
 */
package cn.brivovia.gamemanager.system.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.upgrade.DownloadStateHelper;
import cn.brivovia.gamemanager.biz.quickdown.QuickDownloadManager;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.BackgroundWorker;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.download.DownloadManager;
import cn.brivovia.gamemanager.module.download.DownloadNotification;
import cn.brivovia.gamemanager.module.download.DownloadTask;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 描述：下载服务
 */
@SuppressLint("DefaultLocale")
public class DownloadService extends Service implements MediaPlayer.OnCompletionListener, MessageListener {
	/**
	 * Keyed by playType, so records of one game with different playTypes each get their own task;
	 * pauseRecords and cancelDownload cancel a task before removing it.
	 */
	final Map downloadTasks = new ConcurrentHashMap(16, 0.9F, 1); // 正在下载的任务 DownloadTask
	/**
	 * Also keyed by playType; startRecordDownload takes a task out of here and restarts it instead
	 * of creating a new one.
	 */
	final Map pendingTasks = new ConcurrentHashMap(16, 0.9F, 1); // 等待下载的任务
	
	/**
	 * Per game key; the first record in each list serves as the main record for game name,
	 * notification title and status events.
	 */
	final Map<String, List<DownloadRecord>> recordsByKey = new ConcurrentHashMap(16, 0.9F, 1); // 所有需要下载的ALList<DownloadRecord>
	/**
	 * queueRecord adds each name at most once; cancelDownload removes it.
	 */
	final ConcurrentLinkedQueue pendingKeys = new ConcurrentLinkedQueue(); // 排队用的key列表
	final Map queuedRecords = new ConcurrentHashMap(16, 0.9F, 1); // 排队下载的ALList<DownloadRecord>
	final Map<Integer, Notification> notifications = new ConcurrentHashMap(16, 0.9F, 1);

	private final BackgroundWorker taskQueue = new BackgroundWorker();
	/**
	 * Last observed state; checkNetworkState compares it with the current state so it reacts only
	 * to moves into or out of Wi-Fi.
	 */
	private NetworkState networkState = NetworkState.UNAVAILABLE;
	
	DownloadDao downloadDao;
	BrivoViaClientApplication app;
	private DownloadManager notifier;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while the service is not running.
	 */
	public static DownloadService instance;

	@Override
	public void onCreate() {
		Logger.debug(">>>>>>>>>>>>>>>>>onCreate");
		instance = this;
		CheckService.register(DownloadService.class);
		this.app = BrivoViaClientApplication.instance();
		this.downloadDao = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
		// The user agent is the app default, then "; ", then whatever BusinessUtil appends.
		StringBuilder userAgent = new StringBuilder(this.app.getDefaultUserAgent()).append("; ");
		BusinessUtil.appendUserAgent(this, userAgent);
		this.notifier = new DownloadManager(userAgent.toString(), 6);

		// Seeding networkState with the current state makes checkNetworkState see no transition,
		// so it neither resumes nor pauses; the Wi-Fi check below does the initial resume.
		this.networkState = NetworkStateHelper.getNetworkState();
		this.checkNetworkState();
		if(networkState == NetworkState.WIFI)
		{
			DownloadTasks.resumePendingTasks();
			this.refreshDownloads();
		}
		// Removed again by removeAllListeners in onDestroy.
		this.app.getMessagePump().addListener(MessageType.NETWORK_STATE_CHANGED, this);
		this.taskQueue.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder(this);
	}


	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		if(!taskQueue.isAlive())
		{
			taskQueue.start();
		}
		Logger.debug(">>>>>>>>>>>>>>>>>onStartCommand");
		if (intent != null){
			// A record takes precedence; the notification action is handled only when no record is
			// present.
			if(intent.hasExtra("downloadRecord")){
				DownloadRecord record = (DownloadRecord) intent.getParcelableExtra("downloadRecord");
				boolean addQueue = intent.getBooleanExtra("addQueue", false);
				this.startDownload(record, addQueue);
			}else if(intent.hasExtra("notify_btn_action")){
				handleNotifyAction(intent);
			}
		}
		// The system does not recreate the service after killing it unless start requests are
		// still pending.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Codes: 1 pauses without error, 2 and 3 resume, 4 and 5 count an install click and install
	 * the stored record; any other code, including the default 0 for a missing extra, does
	 * nothing. showPausedNotification builds its button with code 2.
	 */
	private void handleNotifyAction(Intent intent){
		int gid = intent.getIntExtra("gameId", -1);
		String pkgName = intent.getStringExtra("pkgName");
		int actionType = intent.getIntExtra("notify_btn_action", 0);
		switch (actionType) {
		case 1:
			pauseDownload(gid, pkgName, true, false);
			break;
		case 2:
		case 3:
			DownloadTasks.resumeTask(gid, pkgName);
			break;
		case 4:
		case 5:
			// For game id 42 the stat key is "btn_install`tzl`42`".
			StatReporter.getInstance().countStat("btn_install`tzl`"+gid+"`");
			// Nothing is installed when the DAO has no record for this game and package.
			DownloadRecord record = this.downloadDao.getAppRecord(gid, pkgName);
			if(record != null){
				this.app.getInstallManager().installRecord(record);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		Logger.debug(">>>>>>>>>>>>>>>>>onDestroy");
		// Cleared first so callers of instance stop seeing a service that is shutting down.
		instance = null;
		this.pauseAll(true, true);
		// Tells the other process the download service is gone, with no payload.
		BackProcMessenger.sendParcelable(MessageType.DOWNLOADED_SERVICE_KILLED.ordinal(), (Parcelable) null);
		this.app.getMessagePump().removeAllListeners(this);
		this.notifier.shutdown();
		this.taskQueue.quit();
	}

	private void startDownload(final DownloadRecord taskRecord, final boolean isQueue) {
		taskQueue.post(new StartDownloadTask(this, taskRecord, isQueue));
	}

	/**
	 * Finds or creates the list for the record's game key and ignores a record whose playType is
	 * already there. Otherwise it appends the record and starts it, unless its retryCount is 3.
	 */
	final void addRecord(DownloadRecord taskRecord) {
		final String key = BusinessUtil.combineIdAndKey(taskRecord.gameId, taskRecord.packageName);
		ArrayList downloadRecords = (ArrayList) this.recordsByKey.get(key);
		if (downloadRecords == null) {
			downloadRecords = new ArrayList();
			this.recordsByKey.put(key, downloadRecords);
		}
		boolean isAdd = this.containsRecord(downloadRecords, taskRecord);
		
		if(!isAdd){
			downloadRecords.add(taskRecord);
			if(taskRecord.retryCount != 3)
			{
				String gameName;
				// A priority-0 record names itself; others take the first record's name, e.g. a
				// packet added after app record "X" starts under "X". When the list was just
				// created, the first record is the packet itself.
				if(taskRecord.priority == 0)
				{
					gameName = taskRecord.gameName;
				}else
				{
					DownloadRecord mainRecord = (DownloadRecord)downloadRecords.get(0);
					gameName = mainRecord.gameName;
				}
				this.startRecordDownload(taskRecord, gameName);
			}
		}
	}

	/**
	 * Records count as equal when playType matches, whatever their other fields; an empty list
	 * gives false.
	 */
	private boolean containsRecord(List list, DownloadRecord record)
	{
		for(int i = 0; i < list.size(); i++)
		{
			DownloadRecord innerRecord = (DownloadRecord)list.get(i);
			if(innerRecord.playType == record.playType)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 暂停所有下载任务
	 * @param isNoWifi 是否wifi中断下载
	 */
	public void pauseAll(boolean isStopSelf, boolean isNoWifi) {
		taskQueue.post(new StopTasksTask(this, isStopSelf, isNoWifi));
	}

	/**
	 * Pauses every game in the map. Each record's task is cancelled and dropped, and its sizes and
	 * state are written with retryCount 9 for a Wi-Fi pause or 2 otherwise. Then the notification
	 * is updated and one status event with summed sizes is sent for the main record.
	 */
	void pauseRecords(Map currentRecords, boolean isStopSelf, boolean isNoWifi) {
		for (final Map.Entry entry : (Set<Map.Entry>) currentRecords.entrySet()) {
			// Same hashCode of the combined key that notifications and the notification manager
			// use.
			final int key = ((String) entry.getKey()).hashCode();
			ArrayList recordList = (ArrayList) entry.getValue();
			int retryCount = 2;
			if(isNoWifi){
				retryCount = 9;
			}
			if (recordList != null && recordList.size()> 0) {
				long totalDownloadBytes = 0;
				long totalFileSize = 0;
				for(int i = 0 ; i < recordList.size(); i ++)
				{
					DownloadRecord record = (DownloadRecord)recordList.get(i);
					final DownloadTask task = (DownloadTask) downloadTasks.get(record.playType);
					// Fully downloaded records are flagged cancelled, e.g. 5,000 of 5,000 bytes; a
					// record with 0 of 0 bytes is flagged too.
					if(record.downloadedSize >= record.fileSize)
					{
						record.cancelled = true;
					}
					if (task != null) {
						task.cancel();
						this.downloadTasks.remove(record.playType);
					}
					// WiFi中断且当前非WiFi时，进度标记为200
					if(isNoWifi && (NetworkState.WIFI != NetworkStateHelper.getNetworkState()))
					{
						record.progress = 200;
					}else
					{
						record.progress = 100;
					}
                    if(record.priority == 0){
                    	downloadDao.updateAppRecordWithError(record.gameId, record.packageName, record.downloadedSize, record.fileSize, retryCount, record.progress);
                    }else{
                    	downloadDao.updatePacketRecordWithError(record.playType, record.downloadedSize, record.fileSize, retryCount, record.progress);
                    }

					totalDownloadBytes += record.downloadedSize;
					totalFileSize += record.fileSize;
				}
				DownloadRecord mainRecord = (DownloadRecord) recordList.get(0);
				// showPausedNotification must run while the notification is still in the map;
				// cancelNotification(key, false) then removes it from the map and posts the
				// rebuilt one.
				if (isStopSelf) {
					this.cancelNotification(key, true);
				} else {
					this.showPausedNotification(key, recordList);
					this.cancelNotification(key, false);
				}
                // The event code depends on the cause: "108" when isNoWifi, "103" otherwise.
                if(isNoWifi){
                	mainRecord.retryCount = 9;
                	DownloadStateHelper.dispatchDownloadStatus(mainRecord, "108", totalDownloadBytes, totalFileSize);
                }else{
                	mainRecord.retryCount = 2;
                	DownloadStateHelper.dispatchDownloadStatus(mainRecord, "103", totalDownloadBytes, totalFileSize);
                }
			}
		}
		// The passed map is emptied once all its games are paused.
		currentRecords.clear();
	}

	public void pauseDownloadInternal(final int gameId, final String pkgName, boolean isOnlyNotify, final boolean downloadError, JSONObject downloadInfo) {
		taskQueue.post(new PauseDownloadTask(this, gameId, pkgName, downloadError));
	}
	
	public void pauseDownload(int gameId, String pkgName, boolean isOnlyNotify, boolean downloadError) {
		this.pauseDownloadInternal(gameId, pkgName, isOnlyNotify, downloadError, null);
	}

	/**
	 * Puts a record in the waiting queue. retryCount 8 is persisted, and the record joins the list
	 * under gameName unless its playType is already there. The name enters pendingKeys once, any
	 * notification for the game is cancelled and event "101" is sent.
	 */
	void queueRecord(final String gameName, final DownloadRecord newRecord) {
		ArrayList recordList = (ArrayList) this.queuedRecords.get(gameName);
		newRecord.retryCount = 8;
        if(newRecord.priority == 0){
        	this.downloadDao.updateAppRecord(newRecord.gameId, newRecord.packageName, newRecord.downloadedSize, newRecord.fileSize, newRecord.retryCount);
        }else{
        	this.downloadDao.updatePacketRecord(newRecord.playType, newRecord.downloadedSize, newRecord.fileSize, newRecord.retryCount);
        }
		if (recordList == null) {
			recordList = new ArrayList();
			recordList.add(newRecord);

			this.queuedRecords.put(gameName, recordList);
			if (!pendingKeys.contains(gameName)) {
				this.pendingKeys.add(gameName);
			}
		} else{
			boolean isAdd = this.containsRecord(recordList, newRecord);
			if (!isAdd) {
				recordList.add(newRecord);
			}
			if (!pendingKeys.contains(gameName)) {
				this.pendingKeys.add(gameName);
			}
		}
		this.app.getNotificationManager().cancel(BusinessUtil.combineIdAndKey(newRecord.gameId, newRecord.packageName).hashCode());
		DownloadStateHelper.dispatchDownloadEventWithSizes(newRecord, "101");
	}

	/**
	 * Rebuilds the stored notification as a paused one with a resume button. It does nothing when
	 * the key has no notification, and it does not post the result; cancelNotification(key, false)
	 * does.
	 */
	void showPausedNotification(int key, List records) {
		final Notification notification = (Notification) this.notifications.get(key);
		if (notification != null) {
			this.app.getNotificationManager().cancel(key);
			long downloadBytes = 0;
			long fileSize = 0;
			// Sizes are summed over all records of the game, so the bar covers the app and its
			// packets together.
			for (DownloadRecord p : (List<DownloadRecord>) records) {
				downloadBytes += p.downloadedSize;
				fileSize += p.fileSize;
			}
			double progress = JsonUtils.calcProgress(downloadBytes, fileSize);
			final DownloadNotification n = new DownloadNotification(this.app);
			notification.icon = R.drawable.notification_icon;
			// Replaces all earlier flags, so the paused notification closes when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			n.title = ((DownloadRecord) records.get(0)).gameName;
			n.progressValue = (int)progress;
			Logger.debug("setStopNotification>>>>tvNotifText2"+n.progressValue);
			n.networkIconVisibility = View.GONE;
			n.actionText = "继续";
			n.time = JsonUtils.formatTime(notification.when);
			n.actionVisibility = View.VISIBLE;
			n.progressVisibility = View.VISIBLE;
			n.text1Visibility = View.VISIBLE;
			n.text2Visibility = View.VISIBLE;
			n.stateIconRes = R.drawable.icon_notify_pause;
			// 200 is the Wi-Fi pause marker set by pauseRecords.
			if(((DownloadRecord) records.get(0)).progress == 200)
			{
				notification.tickerText = ((DownloadRecord) records.get(0)).gameName + " 暂停下载(WiFi中断)";
				n.text1 = "已暂停(WiFi中断)";
			}else
			{
				notification.tickerText = ((DownloadRecord) records.get(0)).gameName + " 暂停下载";
				n.text1 = "已暂停";
			}
			
			n.text2 = JsonUtils.formatProgress(progress);
			n.createActionIntent(2, ((DownloadRecord) records.get(0)).gameId, ((DownloadRecord) records.get(0)).packageName);
			notification.contentView = n.buildRemoteViews();
		}
	}
	
	public void resumeDownload(int gameId, String pkgName) {
		this.resumeDownloadInternal(gameId, pkgName, null);
	}

	public void resumeDownloadInternal(int gameId, String pkgName, JSONObject downloadInfo) {
		taskQueue.post(new ResumeDownloadTask(this, gameId, pkgName));
	}

	/**
	 * Posts one resume per pending DAO record, so a game with several pending records is resumed
	 * several times; a null list or entry is skipped.
	 */
	public void restoreQueuedDownloads() {
		List list = this.downloadDao.getPendingRecords();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				DownloadRecord record = (DownloadRecord) list.get(i);
				if (record != null) {
					resumeDownload(record.gameId, record.packageName);
				}
			}
		}
	}

	/**
	 * Runs on the caller's thread. The active list for the game key is used when present; only
	 * when there is none and the queue holds the key is it taken from the queue. Each record found
	 * is stopped and persisted with retryCount 2, then the notification is removed, the cancel
	 * event sent, result 2 reported and a refresh posted.
	 */
	public void cancelDownload(DownloadRecord rec) {
		String key = BusinessUtil.combineIdAndKey(rec.gameId, rec.packageName);
		List list;
		if ((list = (List) this.recordsByKey.get(key)) == null && this.queuedRecords.containsKey(key)) {
			this.pendingKeys.remove(key);
			list = (List) this.queuedRecords.remove(key);
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				DownloadRecord record = (DownloadRecord) list.get(i);
				final DownloadTask task = (DownloadTask) this.downloadTasks.get(record.playType);
				record.retryCount = 2;
				record.progress = 100;
				if (task != null) {
					task.cancel();
					this.downloadTasks.remove(record.playType);
				}
				if(record.priority == 0){
					this.downloadDao.updateAppRecord(record.gameId, record.packageName, record.downloadedSize, record.fileSize, record.retryCount);
				}else{
					this.downloadDao.updatePacketRecord(record.playType, record.downloadedSize, record.fileSize, record.retryCount);
				}
			}
			this.recordsByKey.remove(key);
		}
		// Runs even when no list was found, so cancelling an unknown game still clears its
		// notification and sends the events.
		this.cancelNotification(key.hashCode(), true);
		BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_CANCEL.ordinal(), rec);
		DownloadStateHelper.reportInstallResult(rec, 2);
		this.refreshDownloads();
		QuickDownloadManager.removePendingBrowser(rec.gameId);
	}

	final void refreshDownloads() {
		taskQueue.post(new RefreshTask(this));
	}

	/**
	 * The key parameter receives the game name from addRecord and is handed to a new
	 * DownloadNotifier.
	 */
	private void startRecordDownload(DownloadRecord record, String key) {
		try {
			// A task left in pendingTasks is reused: its notifier takes the new record, and for
			// records with priority other than 0 the sizes it tracked are copied over first so
			// progress carries on.
			DownloadTask task = (DownloadTask) pendingTasks.remove(record.playType);
			record.retryCount = 0;
			record.progress = 100;
            if(record.priority == 0){
            	downloadDao.updateAppRecord(record.gameId, record.packageName, record.downloadedSize, record.fileSize, record.retryCount);
            }else{
            	downloadDao.updatePacketRecord(record.playType, record.downloadedSize, record.fileSize, record.retryCount);
            }
            
			if (task != null) {
				DownloadNotifier notifier = (DownloadNotifier) task.getListener();
				if(record.priority == 0){
					notifier.record = record;
				}else {
					record.downloadedSize = notifier.record.downloadedSize;
					record.fileSize = notifier.record.fileSize;
					notifier.record = record;
				}
				// Registered so pauseRecords and cancelNotification can find this game's
				// notification.
				this.notifications.put(BusinessUtil.combineIdAndKey(record.gameId, record.packageName).hashCode(), notifier.notification);
				task.startAsync(true);
			} else {
				task = this.notifier.createTask(record.downloadUrl, record.extraInfo, new DownloadNotifier(this, record, key),
						false, true, true);
			}
			this.downloadTasks.put(record.playType, task);
			JSONObject downloadInfo = downloadDao.getDownloadSummary(record.gameId, record.packageName);
			// Missing summary fields leave the totals at 0 in the "100" start event.
			long totalDownloadBytes = 0 ;
			long totalFileLength = 0;
			if(downloadInfo.has("downloadBytes"))
			{
				totalDownloadBytes = downloadInfo.getLong("downloadBytes");
			}
			if(downloadInfo.has("downloadLength"))
			{
				totalFileLength = downloadInfo.getLong("downloadLength");
			}
			DownloadStateHelper.dispatchDownloadStatus(record, "100", totalDownloadBytes, totalFileLength);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only on Wi-Fi edges. Entering Wi-Fi resumes pending tasks and posts a refresh; leaving
	 * Wi-Fi with running tasks pauses all and keeps paused notifications. E.g. WIFI to MOBILE with
	 * two tasks pauses both; MOBILE to UNAVAILABLE changes nothing.
	 */
	private void checkNetworkState() {
		NetworkState currentNetworkState = NetworkStateHelper.getNetworkState();
		if(this.networkState != NetworkState.WIFI && currentNetworkState == NetworkState.WIFI)
		{
			DownloadTasks.resumePendingTasks();
			this.refreshDownloads();
		}
		Logger.debug(">>>> LastNetworkState: " + networkState + " State: " + currentNetworkState);
		if(this.networkState == NetworkState.WIFI && currentNetworkState != NetworkState.WIFI && downloadTasks.size() > 0){
			this.pauseAll(false, true);
		}
		this.networkState = currentNetworkState;
	}

    final void onDownloadFinished(final DownloadRecord rec) {
        // Installing right after a download is on unless the "auto_install" preference is false.
        if (this.app.getPreferences().getBoolean("auto_install", true)) {
            this.app.getInstallManager().installRecord(rec);
        }
        this.refreshDownloads();
    }
    
	@Override
	public void onMessage(PooledMessage message) {
		switch (message.type) {
		case NETWORK_STATE_CHANGED:
			this.checkNetworkState();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Always drops the stored notification; remove true also clears it from the screen, and false
	 * reposts the stored one so a rebuilt view appears. With remove false and nothing stored,
	 * nothing happens.
	 */
	void cancelNotification(int key, boolean remove) {
		final Notification notification = (Notification) this.notifications.remove(key);
		if (remove) {
			this.app.getNotificationManager().cancel(key);
		} else if (notification != null) {
			this.app.getNotificationManager().notify(key, notification);
		}
	}
	
	void playFinishSound(final Context context) {
		try {
			MediaPlayer mp = new MediaPlayer();
			JsonUtils.setDataFromRaw(context.getResources(), mp, R.raw.finish);
			// Played on the ring stream, so it follows the ring volume.
			mp.setAudioStreamType(AudioManager.STREAM_RING);
			// onCompletion releases each player once playback ends.
			mp.setOnCompletionListener(this);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}
	
}
