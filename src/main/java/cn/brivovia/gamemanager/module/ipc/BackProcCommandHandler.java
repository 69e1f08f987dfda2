/*
 * Runs in the background process and turns each command code from the foreground into an action:
 * download control through DownloadService, installs through the install manager, or a
 * notification broadcast. BackProcHandler creates it with the service as context and calls
 * onResult with the message code and bundle. The pause, resume, cancel and bulk download commands
 * need DownloadService.instance; when it is null, that case starts the service and drops the
 * command. Codes with no matching case are ignored.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.system.service.DownloadService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 后台进程接收消息的处理器
 */
public class BackProcCommandHandler implements ResultCallback {

	private final String tag = "Messenger";
	
	/**
	 * In the shown code this is the BackProcMessenger service, used to start DownloadService and
	 * to send broadcasts.
	 */
	private Context context;
	
	public BackProcCommandHandler(Context context) {
		this.context = context;
	}

	/**
	 * 处理从前台主进程传过来的消息
	 * 
	 */
	@Override
	public void onResult(int what, Bundle data) {
		// Bundle keys read here must match what the foreground writes, e.g. parcelable_val from
		// sendParcelable and integer_list from sendIntegerList.
		switch (what) {
		case 20001: { // 开始下载
			DownloadRecord downloadRecord = null;
			if (data != null) {
				// Unmarshalling works because BackProcHandler sets the bundle's class loader
				// before calling here.
				downloadRecord = data.getParcelable("parcelable_val");
			}
			boolean addQueue = false;
			if(data != null){
				// An absent key reads as false, so the record is not queued unless the sender set
				// add_queue.
				addQueue = data.getBoolean("add_queue");
			}
			if (downloadRecord != null) {
				Logger.debug("Messenger:download start : " + downloadRecord);

				Intent serviceIntent = new Intent(context, DownloadService.class);
				serviceIntent.putExtra("downloadRecord", downloadRecord);
				serviceIntent.putExtra("addQueue", addQueue);
				// startService creates the service if it is not running, so starting a download
				// does not depend on DownloadService.instance.
				context.startService(serviceIntent);				
			} else {
				Logger.error("Messenger:download record is null !");
			}
			break;
		}
		
		case 20002: { // 暂停下载
			// The dropped command is not retried here; the sender has to send it again once the
			// service is up.
			if(DownloadService.instance == null){
				Logger.error("DownloadService not exists , start it");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			
			if (data != null) {
				
				int gameId = data.getInt("game_id");
				String pkgName = data.getString("pkg_name");
				boolean shouldCallbackJS = data.getBoolean("should_callback_js");
				boolean downloadError = data.getBoolean("download_error");
				// JSONObject is neither Parcelable nor Serializable, so it arrives as a string and
				// is rebuilt here; a parse failure lands in the catch and skips the pause call.
				String serialStr = data.getString("json_object");
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(serialStr);
					DownloadService.instance.pauseDownloadInternal(gameId, pkgName, shouldCallbackJS, downloadError, jsonObj);
				} catch (Exception e) {
					Logger.error("pause download task error :" + e);
				}
			}
			break;
		}
		
		case 20003: { // 恢复下载
			if(DownloadService.instance == null){
				Logger.error("DownloadService not exists , start it");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			
			if (data != null) {
				int gameId = data.getInt("game_id");
				String pkgName = data.getString("pkg_name");
				String serialStr = data.getString("json_object");
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(serialStr);
					DownloadService.instance.resumeDownloadInternal(gameId, pkgName, jsonObj);
				} catch (Exception e) {
					Logger.error("resume download task error :" + e);
				}
			}
			break;
		}

		case 20004:// 取消下载
		{
			if(DownloadService.instance == null){
				Logger.error("DownloadService not exists , start it");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			
			DownloadRecord downloadRecord = null;
			if (data != null) {
				downloadRecord = data.getParcelable("parcelable_val");
			}
			if (downloadRecord != null) {
				Logger.debug("Messenger:cancel download : " + downloadRecord);
				DownloadService.instance.cancelDownload(downloadRecord);
			}
			break;
		}

		case 20005: //暂停全部
		{
			if(DownloadService.instance == null){
				Logger.error("DownloadService not exists , start it");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			
			if (data != null) {
				// Bundle key and local names differ: cancel_notify becomes isStopSelf and
				// auto_stop becomes isNoWifi.
				boolean isStopSelf = data.getBoolean("cancel_notify");
				boolean isNoWifi = data.getBoolean("auto_stop");
				
				Logger.debug("Messenger:pause all download");
				DownloadService.instance.pauseAll(isStopSelf, isNoWifi);
			}
			break;
		}
		
		case 20006://恢复全部
		{
			if(DownloadService.instance == null){
				Logger.error("DownloadService not exists , start it");
				context.startService(new Intent(context, DownloadService.class));
				break;
			}
			
			Logger.debug("Messenger:resume all download");
			DownloadService.instance.restoreQueuedDownloads();
			break;
		}
		
		case 20007:
		{
			DownloadRecord downloadRecord = null;
			if (data != null) {
				downloadRecord = data.getParcelable("parcelable_val");
				// This case goes through the install manager rather than DownloadService, so it
				// needs no running service instance.
				BrivoViaClientApplication.instance().getInstallManager().installRecord(downloadRecord);
			}
			break;
		}

		case 40001: // 通知栏
		{
			// The three notification codes share one broadcast action and differ only in
			// NotificationType: 40001 sends 1, 40002 sends 0, 40003 sends 2.
			Intent intent = buildNotificationIntent(data);
			intent.putExtra("NotificationType", 1);
			context.sendBroadcast(intent);
			break;
		}

		case 40002: // 通知栏
		{
			Intent intent = buildNotificationIntent(data);
			intent.putExtra("NotificationType", 0);
			context.sendBroadcast(intent);
									
			break;
		}
		case 40003: // 通知栏
		{
			Intent intent = buildNotificationIntent(data);
			intent.putExtra("NotificationType", 2);
			context.sendBroadcast(intent);
			break;
		}
		case 50001: //请求静默安装
		{
			if(data != null){
				String apkPath = data.getString("apkPath");
				String apkName = data.getString("apkName");
				
				BrivoViaClientApplication app = BrivoViaClientApplication.instance();
				// apkName only fills the format placeholder of the toast text; the install itself
				// uses apkPath.
				app.getInstallManager().installSilently(apkPath);
				String text = String.format(app.getResources().getString(R.string.pkgs_start_silent_install_tips_text), apkName);
				app.showAnimationsToast(text, null, 0, 0);			
			}
			break;
		}
		}
	}
	
	/**
	 * Copies the sender's integer_list into the _Ids extra; with no bundle or no list the intent
	 * carries only its action.
	 */
	private Intent buildNotificationIntent(Bundle data){
		Intent intent = new Intent("cn.brivovia.gamemanager.notifications.showNetGameGift");
		if(data != null){
			ArrayList<Integer> integerList = data.getIntegerArrayList("integer_list");
			if (integerList != null) {
				intent.putIntegerArrayListExtra("_Ids", new ArrayList<Integer>(integerList));
			}
		}
		return intent;
	}

}
