/*
 * Drives the game zone page: a web view shows the page, and a bottom button downloads, pauses,
 * resumes, installs, opens or enters the game the page describes. The page posts its game JSON
 * through a WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT message. parseGameInfo turns that JSON into playType
 * and a download record, and initDependencies draws the button from playType, hasDownloadTask and
 * the record's retryCount and progress. Download and package events, subscribed in onShow and
 * removed in onHide, update the same shared record and redraw it. onClick acts on the label text
 * currently shown on progressBar, so the label strings written in initDependencies and compared in
 * onClick must stay identical.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.biz.base.ui.TextProcessBar;
import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.upgrade.DownloadStateHelper;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadEventData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDownloadPage extends BrowserWebPage implements View.OnClickListener, View.OnTouchListener {

	/**
	 * URL handed to onShow; onClick checks it for "game_article" to pick the enter-game stat
	 * format before any notification or source-page check.
	 */
	private String sourceUrl;
	/**
	 * Bundle from the last DOWNLOAD_EVENT_RETRY for this game; while set, the progress-300 case
	 * shows "暂停" instead of "继续".
	 */
	private Bundle retryBundle;
	private TextView titleView;
	/**
	 * Main bar: its text is both the visible label and the state that onClick dispatches on; the
	 * button's own text is kept empty.
	 */
	private TextProcessBar progressBar;
	private Resources resources;
	/**
	 * Stays 0 until parseGameInfo assigns the value from BrivoViaClientJSBridge.getPlayType.
	 */
	private int playType; // 0：即将开放、1：立即下载、其他：直接开始游戏
	/**
	 * Whole JSON posted by the page, kept as the fallback source for stat info when no source tag
	 * is known.
	 */
	private JSONObject pageJson;
	/**
	 * Sent unchanged inside the download request, and its "base" object supplies gameId and
	 * serverUrl for play type 2.
	 */
	private JSONObject gameInfo; // 游戏信息
	/**
	 * Record for this page's game, either merged from the database or built from the apk JSON.
	 * isSameGame returns false while it is null, so download events are ignored until it exists.
	 * Event handlers write a state code into retryCount, which initDependencies switches on.
	 */
	private DownloadRecord downloadRecord;
	/**
	 * When false, initDependencies asks DownloadStateHelper for the state instead of reading
	 * downloadRecord.
	 */
	private boolean hasDownloadTask = false; // 标识当前是否有下载任务（任务包括等待下载、暂停、错误等多种状态）
	private DownloadDao downloadService = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
	private ViewGroup toolbar;
	/**
	 * Secondary bar, shown alone for the "即将开放" state and also given the percentage while
	 * downloading.
	 */
	private TextProcessBar progressBar3;
	/**
	 * Last extraction percentage from PACKAGE_EXTRACTING_DATA_PACKAGE, shown while retryCount is
	 * 6.
	 */
	private double extractProgress = 0;
	/**
	 * Filled lazily on the first click from preferences; an empty value means no source page is
	 * known.
	 */
	private String fromPage;
	private Boolean fromNotificationDetail = false;
	private Boolean fromNotificationSpecial = false;
	/**
	 * -1 means unset; every click stat branch checks it before fromPage.
	 */
	private int notificationAlarmType = -1; // 这里只记录从提醒详情那里跳进来的标
	private int notificationId = 0; // 通知的ID
	/**
	 * True only when the page's status.canGift is 1; it swaps the label to "下载游戏领礼包", which
	 * isDownloadLabel treats like the plain download label.
	 */
	private boolean canGift = false; // 是否能领取礼包

	private Button specialDownloadButton;

	/**
	 * Wires header and button listeners, then reads the notification origin flags from preferences
	 * once; later preference changes are not seen by this instance.
	 */
	public SpecialDownloadPage(Context context) {
		super(context, R.layout.main_special_download_page);
		resources = context.getResources();
		webView.setWebViewClient(new UrlRouterWebViewClient());
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		findViewById2(R.id.btnSearch).setOnClickListener(this);
		titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		titleView.setOnClickListener(this);
		toolbar = (ViewGroup) findViewById2(R.id.toolbar);

		specialDownloadButton = (Button) findViewById2(R.id.btnSpecialDownload);
		specialDownloadButton.setOnClickListener(this);
		progressBar = (TextProcessBar) findViewById2(R.id.pbDownloadProgress);
		progressBar3 = (TextProcessBar) findViewById2(R.id.pbDownloadProgress3);
		// Touches on the button are forwarded to progressBar, which draws the pressed look because
		// the button itself shows no text.
		specialDownloadButton.setOnTouchListener(this);
		
		fromNotificationDetail = app.getPreferences().getBoolean("pref_key_from_notifictions_detail", false);
		fromNotificationSpecial = app.getPreferences().getBoolean("pref_key_from_notifictions_special", false);
		notificationId = app.getPreferences().getInt("pref_key_from_notifictions_id", 0);
		notificationAlarmType = app.getPreferences().getInt("pref_key_from_notifictions_alarm_type_detail", -1);
	}

	@Override
	public void onShow(Object data) {
		// This list must match the one in onHide and the cases in onMessage, or events either stop
		// arriving or keep arriving after the page is hidden.
		eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
		eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
		eventBus.addListener(MessageType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_PREPARE, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_PAUSE, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_RESUME, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_CANCEL, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_COMPLETE, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_ERROR, this);
		eventBus.addListener(MessageType.PACKAGE_INSTALLED, this);
		eventBus.addListener(MessageType.PACKAGE_START_SILENT_INSTALL, this);
		eventBus.addListener(MessageType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
		eventBus.addListener(MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
		eventBus.addListener(MessageType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_RETRY, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_PENDING, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_QUEUE, this);
		eventBus.addListener(MessageType.DOWNLOAD_EVENT_STOP, this);
		
		//启动专区页面时 加载传递过来的URL
		if (data != null) {
			// The data is cast to String, so any other non-null object throws ClassCastException
			// here.
			sourceUrl = (String) data;
			webView.loadPageUrl((String) data);
		}
	}

	@Override
	public void onHide() {
		// Removes exactly the 21 types added in onShow.
		eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
		eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
		eventBus.removeListener(MessageType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_PREPARE, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_PAUSE, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_RESUME, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_CANCEL, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_COMPLETE, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_ERROR, this);
		eventBus.removeListener(MessageType.PACKAGE_INSTALLED, this);
		eventBus.removeListener(MessageType.PACKAGE_START_SILENT_INSTALL, this);
		eventBus.removeListener(MessageType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
		eventBus.removeListener(MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
		eventBus.removeListener(MessageType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_RETRY, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_PENDING, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_QUEUE, this);
		eventBus.removeListener(MessageType.DOWNLOAD_EVENT_STOP, this);
		progressBar.release();
		progressBar3.release();
		// Clears the notification origin keys read in the constructor, so a later page does not
		// inherit them.
		app.clearFromNotificationKeys();
		if(webView != null && !webView.isDestroyed()) {
			// The web view is detached from its parent before destroy so the layout no longer
			// holds a destroyed view.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if(parent != null) {
				parent.removeView(webView);
			}
			webView.destroy();
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}


	@Override
	public void onClick(View v) {
		// Read only while fromPage is null or empty, so a value found once is reused for every
		// later click.
		if(fromPage == null || "".equals(fromPage)) {
			fromPage = app.getPreferences().getString("open_game_detail_page_from_which_page", "");
		}
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
			break;
		case R.id.tvHeaderBarTitle:
			scrollToTop(webView, false);
			break;
		case R.id.btnSearch:
			PageNavigator.openSearchPage();
			StatReporter.getInstance().countStat("btn_newsearch`lby``");
			break;
		case R.id.btnSpecialDownload:
			try {
				String progressText;
				Calendar c;
				SimpleDateFormat format;
				String tmpTimes;
				// Play type 1 dispatches on the label shown on progressBar, so each branch matches
				// one of the strings initDependencies can set.
				if (playType == 1) { // 立即下载
					progressText = progressBar.getText();
					if ("暂停".equals(progressText)) { // 暂停
						// Pauses with the flag true, then reports the action to
						// InterestedGameManager only when the page was opened from an alarm.
						DownloadTasks.pauseTask(downloadRecord.gameId, downloadRecord.packageName, true);
						if(-1 != notificationAlarmType){
							InterestedGameManager.getInstance().onGameActionStart(notificationAlarmType, downloadRecord.gameId);
						}else if(fromPage != null && !"".equals(fromPage)){
						}
					} else if ("继续".equals(progressText)) { // 继续
						DownloadTasks.resumeTask(downloadRecord.gameId, downloadRecord.packageName);
						if(-1 != notificationAlarmType){
							InterestedGameManager.getInstance().onGameActionStart(notificationAlarmType, downloadRecord.gameId);
						}else if(fromPage != null && !"".equals(fromPage)){
						}
					} else if ("重试".equals(progressText)) { // 重试
						DownloadTasks.resumeTask(downloadRecord.gameId, downloadRecord.packageName);
					} else if (isDownloadLabel(progressText) || "更新".equals(progressText)) { // “下载游戏”“更新”“下载游戏领礼包”
						// Defaults for the stat: category "btn_down", way is the gameId, and
						// extStat and moduleTag are empty. Example: with fromNotificationDetail
						// true, fromPage "home" and notificationId 7, extStat becomes "home" and
						// moduleTag "7". With no notification and empty fromPage, extStat stays
						// empty and reportButtonAction falls back to pageJson.
						String cat = "btn_down", extStat = "", way = String.valueOf(downloadRecord.gameId), moduleTag = "";
						if (isDownloadLabel(progressText)) { // “下载游戏” ,“下载游戏领礼包”
							if(fromNotificationDetail) {
								extStat = fromPage;
								moduleTag = String.valueOf(notificationId);
							} else if(-1 != notificationAlarmType){
								extStat = InterestedGameManager.getInstance().getSceneTag(notificationAlarmType);
							} else if(fromPage != null && !"".equals(fromPage)) {
								extStat = fromPage;
							}
						} else {
							// The update label always uses fromPage as extStat, so an empty
							// fromPage also falls back to the page stat.
							cat = "btn_upgrade";
							extStat = fromPage;
						}
						Object statInfo = reportButtonAction(cat, extStat, way, moduleTag);
						startDownloadTask(gameInfo, statInfo);
					} else if ("打开游戏".equals(progressText)) { // “打开游戏”
						BrivoViaClientJSBridge.startupApp(app, downloadRecord.packageName);
						// The open stat carries a 14-digit local timestamp in yyyyMMddHHmmss form.
						// Stat priority is alarm type, then source page, then the page JSON.
						c = Calendar.getInstance();
						format = new SimpleDateFormat("yyyyMMddHHmmss");
						tmpTimes = format.format(c.getTime());
						if(-1 != notificationAlarmType){
							InterestedGameManager.getInstance().trackOpenClick(notificationAlarmType, downloadRecord.gameId);
						}else if(!TextUtils.isEmpty(fromPage)){
							StatReporter.getInstance().countStat("btn_open`" + fromPage + "`" + downloadRecord.gameId + "`" + tmpTimes);
						}else {
							StatBuilder.report(pageJson, "btn_open", null, null, tmpTimes);
						}
					} else if ("安装游戏".equals(progressText)) { // “安装游戏”
						// Reads the app record again from the database rather than using
						// downloadRecord, and sends it with message code 20007; nothing happens
						// and no stat is sent when the record is missing.
						DownloadRecord appRecord = downloadService.getAppRecord(downloadRecord.gameId, downloadRecord.packageName);
						if (appRecord != null) {
							app.getForegroundMessenger().sendParcelable(20007, appRecord);
							if(-1 != notificationAlarmType){
								InterestedGameManager.getInstance().trackInstallClick(notificationAlarmType, downloadRecord.gameId);
							}else if(fromPage != null && !"".equals(fromPage)){
								StatReporter.getInstance().countStat("btn_install`" + fromPage + "`" + downloadRecord.gameId + "`");
							}else {
								StatBuilder.report(pageJson, "btn_install", null, null, null);
							}
						}
					}
				} else if(playType == 2){ //直接开始游戏
					// getJSONObject and getInt throw JSONException when base, gameId or serverUrl
					// is missing; the catch below swallows it, so the click does nothing.
					JSONObject base = gameInfo.getJSONObject("base");
					int gameId = base.getInt("gameId");
					BusinessUtil.openUrlInBrowser(base.getString("serverUrl"));
					String mFromPage;
					// An article source URL takes priority even over the alarm type.
					if(sourceUrl != null && sourceUrl.contains("game_article")) {
						mFromPage = "btn_entergame`" + fromPage + "`" + gameId + "`";
						StatReporter.getInstance().countStat(mFromPage);
					}else if(-1 != notificationAlarmType){
						InterestedGameManager.getInstance().trackEnterGameClick(notificationAlarmType, gameId);
					}else if(fromPage != null && !"".equals(fromPage)){
						mFromPage = "btn_entergame`" + fromPage + "`" + gameId + "`";
						StatReporter.getInstance().countStat(mFromPage);
					}else {
						StatBuilder.report(pageJson, "btn_entergame", null, null, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Returning false leaves the event unconsumed, so the button still gets its click.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		progressBar.handleTouch(event);
		return false;
	}

	/**
	 * Both download labels, plain and with gift, lead to the same download branch in onClick.
	 */
	private boolean isDownloadLabel(String text) {
		if ("下载游戏".equals(text)||"下载游戏领礼包".equals(text)) {
			return true;
		}
		return false;
	}

	/**
	 * Computes a label and icon and updates both bars. For play type 1 without a task, the label
	 * comes from DownloadStateHelper's code; with a task, from downloadRecord.progress and
	 * retryCount. Play type 0 shows a disabled "即将开放" on progressBar3, and any other type shows
	 * "进入游戏". The final block then shows the static labels on a full progressBar.
	 */
	private void initDependencies() {
		String text = "";
		int resID = 0;
		if (playType == 1) { // 游戏类型为立即下载
			specialDownloadButton.setEnabled(true);
			if (!hasDownloadTask) { // 当前没有下载任务，进行检查并设置状态
				// Codes other than the four handled leave text empty and resID 0, and the bar is
				// then given icon 0.
				String state = DownloadStateHelper.getDownloadStateCode(app, downloadRecord.gameId, downloadRecord.packageName, downloadRecord.versionCode);
				if ("0".equals(state)) { // 下载游戏
					text = canGift?"下载游戏领礼包":"下载游戏";
					resID = R.drawable.game_detail_btn_icon_download;
				} else if ("301".equals(state)) {
					text = "更新";
					resID = R.drawable.game_detail_btn_icon_download;
				} else if ("200".equals(state)) { // 安装中
					text = "安装中...";
					specialDownloadButton.setEnabled(false);
				} else if ("300".equals(state)) { // 打开游戏
					text = "打开游戏";
					resID = R.drawable.game_detail_btn_icon_open;
				}
			} else { // 当前有下载任务，根据任务进行状态设置
				// Progress 100 means retryCount holds the state code. Example:
				// DOWNLOAD_EVENT_PAUSE sets retryCount 2, so a record at progress 100 shows "继续"
				// with the start icon.
				if (downloadRecord.progress == 100) {
					switch (downloadRecord.retryCount) {
					case 0: // 等待下载
						text = "暂停";
						resID = R.drawable.game_detail_btn_icon_pause;
						break;
					case 1: // 下载中
						// 更新下载进度条
						text = "暂停";
						resID = R.drawable.game_detail_btn_icon_pause;
						progressBar3.setProgress(JsonUtils.getPercent(downloadRecord.downloadedSize, downloadRecord.fileSize));
						break;
					case 2: // 暂停
						// 1.显示“继续”
						text = "继续";
						resID = R.drawable.game_detail_btn_icon_start;
						break;
					case 3: // 下载完成
						text = "安装游戏";
						resID = R.drawable.game_detail_btn_icon_install;
						break;
					case 4: // 下载出错
						// 1.显示“重试”
						text = "重试";
						resID = R.drawable.game_detail_btn_icon_start;
						break;
					case 5: // 安装中
						// 1.显示“安装中”
						text = "安装中...";
						resID = R.drawable.game_detail_btn_icon_install;
						break;
					case 6: // 解压中
						text = "解压中...";
						resID = R.drawable.game_detail_btn_icon_pause;
						break;
					case 7: // 队列中
						// 1.显示“继续”
						text = "继续";
						resID = R.drawable.game_detail_btn_icon_start;
						break;
					case 8:
						text = "暂停";
						resID = R.drawable.game_detail_btn_icon_pause;
						break;
					case 9:
						// 1.显示“继续”
						text = "继续";
						resID = R.drawable.game_detail_btn_icon_start;
						break;
					default:
						text = "打开游戏";
						resID = R.drawable.game_detail_btn_icon_open;
						break;
					}
				} else {
					// Any progress other than 100 selects the label by its own value, and every
					// value not listed falls to "重试".
					switch (downloadRecord.progress) {
					case 200:
						text = "继续";
						resID = R.drawable.game_detail_btn_icon_start;
						break;
					case 300: // 重试中
						if (retryBundle != null) {
							retryBundle.getInt("retryCount");
							retryBundle.getInt("seconds");
							text = "暂停";
							resID = R.drawable.game_detail_btn_icon_pause;
						} else {
							text = "继续";
							resID = R.drawable.game_detail_btn_icon_start;
						}
						break;
					case 401:
						text = "安装游戏";
						resID = R.drawable.game_detail_btn_icon_install;
						break;
					default:
						text = "重试";
						resID = R.drawable.game_detail_btn_icon_start;
						break;
					}
				}

				// Extraction shows extractProgress. Other states show JsonUtils.getPercent of
				// downloadedSize over fileSize, and a zero fileSize passes null progress so only
				// the label is drawn.
				switch (downloadRecord.retryCount) {
				case 6: // 解压中
					progressBar.setProgressAndText(extractProgress, text);
					break;
				default:
					if (downloadRecord.fileSize != 0) {
						double progress;
						if (downloadRecord.retryCount == 1) {
							progress = JsonUtils.getPercent(downloadRecord.downloadedSize, downloadRecord.fileSize);
							progressBar.setProgressAndText(progress, text);
						} else {
							progress = JsonUtils.getPercent(downloadRecord.downloadedSize, downloadRecord.fileSize);
							progressBar.setProgressAndText(progress, text);
						}
					} else {
						progressBar.setProgressAndText(null, text);
					}
					break;
				}
			}
		} else if(playType == 0) {
			text = "即将开放";
			specialDownloadButton.setEnabled(false);
			progressBar3.setProgressAndText(null, "即将开放");
			progressBar3.setBitmap(-1);
			progressBar3.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else{
			text = "进入游戏";
			specialDownloadButton.setEnabled(true);
			progressBar.setVisibility(View.VISIBLE);
			progressBar3.setVisibility(View.GONE);
			progressBar.setBitmap(0);
			specialDownloadButton.setText("");
		}

		// Labels such as "暂停", "继续" and "重试" match none of these branches and keep the progress
		// drawn above. The five labels listed are redrawn as a full bar with no percentage.
		if(playType != 0) {
			progressBar.setBitmap(resID);
			specialDownloadButton.setText("");
			if (isDownloadLabel(text)) {
				progressBar.setProgress(100);
				progressBar.setProgressAndText(null, text);
				progressBar.setVisibility(View.VISIBLE);
				progressBar3.setVisibility(View.GONE);
			}else if("安装游戏".equals(text)) {
				progressBar.setProgress(100);
				progressBar.setProgressAndText(null, "安装游戏");
				progressBar.setVisibility(View.VISIBLE);
				progressBar3.setVisibility(View.GONE);
			}else if("安装中...".equals(text)) {
				progressBar.setProgress(100);
				progressBar.setProgressAndText(null, "安装中...");
				progressBar.setVisibility(View.VISIBLE);
				progressBar3.setVisibility(View.GONE);
			}else if("打开游戏".equals(text)) {
				progressBar.setProgress(100);
				progressBar.setProgressAndText(null, "打开游戏");
				progressBar.setVisibility(View.VISIBLE);
				progressBar3.setVisibility(View.GONE);
			}else if("进入游戏".equals(text)) {
				progressBar.setProgress(100);
				progressBar.setProgressAndText(null, "进入游戏");
				progressBar.setVisibility(View.VISIBLE);
				progressBar3.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Most download events are matched to this page by isSameGame, which needs the same gameId and
	 * package name. Each handler writes a state code into downloadRecord.retryCount, chosen to
	 * match the cases in initDependencies, and then redraws. Types not listed go to the base page.
	 */
	@Override
	public void onMessage(PooledMessage message) {
		switch (message.type) {
		case WEBVIEW_EVENT_SET_TITLE:
			// The identity check against webView drops titles posted by any other web view.
			if (message.obj2 == webView)
				titleView.setText((String) message.obj);

			break;
		case WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT:
			if (message.obj2 == webView) {
				parseGameInfo(message);
				Logger.debug("GameDetailPage>>>>>" + message.obj.toString());
			}

			break;
		case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
			DownloadRecord downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				// Only priority-0 tasks are handled. The record is reloaded and merged from the
				// database, then the task's state and progress are laid over it.
				if (downloadTask.priority == 0) {
					hasDownloadTask = true;
					downloadRecord = getMergedRecord(downloadTask.gameId, downloadTask.packageName);
					if (downloadRecord != null) {
						downloadRecord.retryCount = downloadTask.retryCount;
						downloadRecord.progress = downloadTask.progress;
						initDependencies();
					}
				}
			}
			break;
		case DOWNLOAD_EVENT_COMPLETE:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				// State 3 with progress 100 renders "安装游戏".
				downloadRecord.retryCount = 3;
				downloadRecord.progress = downloadTask.progress;
				downloadRecord.downloadedSize = downloadTask.downloadedSize;
				downloadRecord.fileSize = downloadTask.fileSize;
				initDependencies();
			}
			break;
		case DOWNLOAD_EVENT_ERROR:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = downloadTask.retryCount;
				downloadRecord.progress = downloadTask.progress;
				initDependencies();
			}
			break;
		case PACKAGE_INSTALLED:
			// The bundle's installed game is matched by gameId and package, and only for play type
			// 1. hasDownloadTask is cleared, so the redraw takes its label from
			// DownloadStateHelper, not from the 3/100 written here.
			InstalledGameInfo gameInfo = ((Bundle) message.obj).getParcelable("installed_game_info");
			if (downloadRecord != null) {
				if (downloadRecord.gameId == gameInfo.gameId && playType == 1) {
					if (gameInfo.packageName.equals(downloadRecord.packageName)) {
						hasDownloadTask = false;
						downloadRecord.retryCount = 3;
						downloadRecord.progress = 100;
						specialDownloadButton.setEnabled(true);
						initDependencies();
					}
				}
			}
			break;
		case PACKAGE_START_EXTRACTING_DATA_PACKAGE:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				// State 6 with progress 100 renders "解压中..." with extractProgress on the bar.
				downloadRecord.retryCount = 6;
				downloadRecord.progress = 100;
				specialDownloadButton.setEnabled(false);
				initDependencies();
			}
			break;
		case PACKAGE_START_SILENT_INSTALL:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = 5;
				downloadRecord.progress = downloadTask.progress;
				initDependencies();
				// Disabled after the redraw because initDependencies re-enables the button for
				// play type 1.
				specialDownloadButton.setEnabled(false);
			}
			break;
		case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = 3;
				downloadRecord.progress = downloadTask.progress;
				initDependencies();
				// Enabled after the redraw so the button is clickable again once the install or
				// extract state is cleared.
				specialDownloadButton.setEnabled(true);
			}
			break;
		case DOWNLOAD_EVENT_PREPARE:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = 0;
				downloadRecord.progress = downloadTask.progress;
				initDependencies();
			}
			break;
		case DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH:
			DownloadEventData dd = (DownloadEventData) message.obj;
			downloadTask = dd.record;
			if (isSameGame(downloadTask)) {
				// State 1 renders "暂停" with the download percentage; progress is left as it was.
				downloadRecord.retryCount = 1;
				initDependencies();
			}
			break;
		case DOWNLOAD_EVENT_PAUSE:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = 2;
				initDependencies();
			}
			break;
		case DOWNLOAD_EVENT_RESUME:
			dd = (DownloadEventData) message.obj;
			downloadTask = dd.record;
			if (isSameGame(downloadTask)) {
				// Resume resets to state 0, the waiting "暂停" label.
				downloadRecord.retryCount = 0;
				initDependencies();
			}
			break;
		case DOWNLOAD_EVENT_CANCEL:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				// With the task gone, the next redraw asks DownloadStateHelper again, typically
				// returning to a download label.
				hasDownloadTask = false;
				initDependencies();
			}
			break;
		case DOWNLOAD_EVENT_PROGRESS_UPDATE:
			dd = (DownloadEventData) message.obj;
			downloadTask = dd.record;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = 1;
				// Forcing progress to 100 keeps the retryCount switch in use. Example:
				// downloadedSize 30 and fileSize 120 draw getPercent(30, 120) with the label "暂停".
				downloadRecord.progress = 100;
				downloadRecord.downloadedSize = dd.downloadedSize;
				downloadRecord.fileSize = dd.fileSize;
				initDependencies();
			}
			break;
		case PACKAGE_EXTRACTING_DATA_PACKAGE:
			Bundle b = (Bundle) message.obj;
			if (b != null) {
				DownloadRecord progressTask = b.getParcelable("download_record");
				int progress = b.getInt("progress");
				if (isSameGame(progressTask)) {
					// The bundle's record replaces downloadRecord entirely, and the redraw shows
					// the bundle's "progress" int.
					downloadRecord = progressTask;
					downloadRecord.retryCount = 6;
					extractProgress = progress;
					initDependencies();
				}
			}
			break;
		case DOWNLOAD_EVENT_RETRY:
			b = (Bundle) message.obj;
			int gameId = b.getInt("gameId");
			String pkgName = b.getString("pkgName");
			if (downloadRecord != null) {
				// Matched by gameId only. Progress 300 plus the stored bundle renders "暂停".
				if (downloadRecord.gameId == gameId) {
					retryBundle = b;
					downloadRecord.progress = 300;
					initDependencies();
				}
			}
			break;
		case DOWNLOAD_EVENT_PENDING:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = 8;
				downloadRecord.progress = downloadTask.progress;
				initDependencies();
			}
			break;
		case DOWNLOAD_EVENT_QUEUE:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = 7;
				downloadRecord.progress = downloadTask.progress;
				initDependencies();
			}
			break;
		case DOWNLOAD_EVENT_STOP:
			downloadTask = (DownloadRecord) message.obj;
			if (isSameGame(downloadTask)) {
				downloadRecord.retryCount = downloadTask.retryCount;
				downloadRecord.progress = downloadTask.progress;
				initDependencies();
			}
			break;
		default:
			super.onMessage(message);
			break;
		}
	}
	
	/**
	 * Builds a stat from the button's category and source when extStat is non-empty; otherwise
	 * uses the page-level stat taken from pageJson.
	 */
	private Object reportButtonAction(String cat, String extStat, String way, String moduleTag){
		Object statInfo;
		if(!"".equals(extStat)) {
			statInfo = StatBuilder.buildStat(cat, extStat, way, moduleTag);
		}else {
			statInfo = StatBuilder.getStatInfo(pageJson);
		}
		return statInfo;
	}
	
	/**
	 * False when either record is null, so events arriving before parseGameInfo has built a record
	 * are ignored.
	 */
	private boolean isSameGame(DownloadRecord task) {
		if (task != null && downloadRecord != null) {
			if (task.gameId == downloadRecord.gameId && task.packageName.equals(downloadRecord.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each posted JSON replaces pageJson and gameInfo, and the toolbar is shown only when gameInfo
	 * has a "base". A download record is built only for play type 1 with an apk. On JSONException
	 * the button is still redrawn, using whatever fields were assigned before the throw.
	 */
	private void parseGameInfo(PooledMessage message) {
		try {
			JSONObject json = new JSONObject((String) message.obj);
			Logger.debug(json.toString());
			pageJson = json;
			gameInfo = JsonUtils.optJsonObject(json, "gameInfo");
			JSONObject base, pkg;
			if (gameInfo != null && gameInfo.has("base")) {
				toolbar.setVisibility(View.VISIBLE);
				base = gameInfo.getJSONObject("base");
				pkg = gameInfo.has("pkg") ? gameInfo.getJSONObject("pkg") : null;
				JSONObject apk = (pkg != null && pkg.has("apk")) ? pkg.getJSONObject("apk") : null;
				JSONObject status = gameInfo.has("status") ? gameInfo.getJSONObject("status") : null;
				playType = BrivoViaClientJSBridge.getPlayType(base, pkg);

				if (playType == 1) {
					if(status != null && status.has("canGift"))
						canGift = status.getInt("canGift") == 1;
					int gameId = base.getInt("gameId");
					if (apk != null) {
						String pkgName = apk.getString("pkgName");
						DownloadRecord mergedRecord = getMergedRecord(gameId, pkgName); // 获取综合下载记录
						// A stored record means a task already exists, so the button follows its
						// saved state instead of DownloadStateHelper.
						if (mergedRecord != null) {
							downloadRecord = mergedRecord;
							hasDownloadTask = true;
						} else {
							// No stored record: a fresh one is built from the apk JSON, and a
							// missing gameName or downloadUrl becomes an empty string. A missing
							// versionCode or pkgName throws and reaches the catch.
							downloadRecord = new DownloadRecord();
							downloadRecord.versionCode = apk.getInt("versionCode");
							downloadRecord.gameId = gameId;
							downloadRecord.packageName = pkgName;
							if (base.has("gameName"))
								downloadRecord.gameName = base.getString("gameName");
							else
								downloadRecord.gameName = "";

							if (apk.has("downloadUrl"))
								downloadRecord.downloadUrl = apk.getString("downloadUrl");
							else
								downloadRecord.downloadUrl = "";
						}
					}
				}
				initDependencies();
			} else {
				toolbar.setVisibility(View.GONE);
				Logger.warn("doesn't have gameInfo or baseInfo");
			}
		} catch (JSONException e) {
			initDependencies();
		}

	}

	/**
	 * Wraps gameInfo under "gameInfo", attaches the stat, and starts the task with the flag true;
	 * a JSON failure only shows a toast.
	 */
	private void startDownloadTask(JSONObject gameInfo, Object statInfo) {
		try {
			JSONObject json = new JSONObject();
			
			json.put("gameInfo", gameInfo);
			
			StatBuilder.setStatInfo(json, statInfo);

			DownloadTasks.startTaskWithFlag(json, true);
		} catch (JSONException e) {
			app.showAnimationsToast("启动下载任务失败.", null, 0, 0);
			e.printStackTrace();
		}

	}

	/**
	 * Combines the app record with the packet record when both exist and both have a positive
	 * fileSize. Example: app 40 of 100 and packet 10 of 50 give 50 of 150. A finished app (state
	 * 3) takes the packet's state when the packet is unfinished. With no app record the result is
	 * null, even if a packet record exists.
	 */
	private DownloadRecord getMergedRecord(int gameId, String pkgName) {
		DownloadRecord appRecord = downloadService.getAppRecord(gameId, pkgName);
		DownloadRecord packetRecord = downloadService.getPacketRecord(gameId, pkgName);
		if (appRecord != null && packetRecord != null) {
			if (appRecord.fileSize > 0 && packetRecord.fileSize > 0) {
				appRecord.downloadedSize += packetRecord.downloadedSize;
				appRecord.fileSize += packetRecord.fileSize;
				if (appRecord.retryCount == 3 && packetRecord.retryCount != 3) {
					appRecord.retryCount = packetRecord.retryCount;
				}
			}
		}
		return appRecord;
	}
}
