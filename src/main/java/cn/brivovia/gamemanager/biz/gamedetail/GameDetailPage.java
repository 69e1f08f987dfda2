/*
 * Runs a game detail screen: a web page shows the game, and a native action button shows the
 * game's download or install state as its label. The web view posts the game JSON through
 * WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT. loadGameInfo turns that JSON into pageMode and a
 * DownloadRecord. After that, download and package events from the event bus patch the record's
 * retryCount and progress codes, and refreshButtonState maps those codes to a label and icon on
 * the progress bar. A press on the button reads that label back to choose whether to pause,
 * resume, start, install, open or enter the game, and reports stats. The checkbox adds or removes
 * a favorite, and the share button sends a text intent. onShow has to register listeners before
 * any event can arrive, and onHide removes them and destroys the web view.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.api.bridge.gift.GameInfoBuilder;
import cn.brivovia.gamemanager.biz.base.ui.AnimationToast;
import cn.brivovia.gamemanager.biz.base.ui.TextProcessBar;
import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.upgrade.DownloadStateHelper;
import cn.brivovia.gamemanager.biz.quickdown.PreciseMath;
import cn.brivovia.gamemanager.biz.quickdown.QuickDownloadManager;
import cn.brivovia.gamemanager.biz.search.SearchInputPage;
import cn.brivovia.gamemanager.biz.search.SearchWebPage;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.FavoriteDao;
import cn.brivovia.gamemanager.model.pojo.AnimationsToastInfo;
import cn.brivovia.gamemanager.model.pojo.DownloadEventData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.FavoriteGameInfo;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and check listener, and gets event bus messages through onMessage.
 * Three fields decide every label the button shows: pageMode, mDownloadRecord and
 * isNewDownloadTask.
 */
public class GameDetailPage extends BrowserWebPage implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * The face of the main action button. onClick reads its text back to decide what a press does,
     * so the label shown here is also the button's state.
     */
    private TextProcessBar downloadProgressBar;
    private Resources resources;
    private Button downloadButton;
    private ImageButton shareButton;
    private CheckBox bookmarkCheckBox;
    /**
     * Second bar. It is shown instead of the main one in pageMode 0, and it gets the download
     * percentage while retryCount is 1.
     */
    private TextProcessBar extraProgressBar;

    /**
     * Play type from the game JSON. 1 is the download flow and 0 shows the disabled 即将开放 label.
     * Any other value shows 进入游戏, and a press opens serverUrl only for type 2.
     */
    private int pageMode;
    /**
     * Wraps the gameInfo object of the last JSON that was loaded. It stays null until the first
     * WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, so the share, favorite and non-download paths that read
     * it need game info loaded first.
     */
    private GameInfoBuilder gameInfoWrapper;
    /**
     * The whole JSON from the web view. Stat reports use it when no fromPage tag is known.
     */
    private JSONObject gameInfoJson;
    /**
     * The record the button shows. Event handlers patch its retryCount and progress, and
     * refreshButtonState reads them as state codes, not as counts or percentages. For example,
     * progress 100 with retryCount 2 gives 继续.
     */
    private DownloadRecord mDownloadRecord;
    /**
     * Chooses where the label comes from. When false, the label comes from DownloadStateHelper's
     * code for the package. When true, it comes from mDownloadRecord's codes. It is set true when
     * a stored record or a new task is found, and false once the package is installed.
     */
    private boolean isNewDownloadTask = false;
    /**
     * Alarm type read from preferences, -1 when the key is missing. The values -1 and 3 take the
     * ordinary stat path. Any other value reports button actions through InterestedGameManager.
     */
    private int notifyAlarmType = -1;
    /**
     * These two notification-origin flags are read once in the constructor. reportDownloadAction
     * uses them to pick the page tag, and the special flag wins over the detail flag.
     */
    private Boolean fromNotificationDetail = false;
    private Boolean fromNotificationSpecial = false;
    /**
     * Notification id. It is sent as the extra stat field when either notification flag is set.
     */
    private int notificationId = 0;
    /**
     * Page tag for the page the user came from. It is read from preferences on a click while it is
     * still empty. An empty tag makes buildStatData fall back to the game JSON's own stat info.
     */
    private String fromPage;
    private FavoriteDao favoriteService = (FavoriteDao) ServiceLocator.getService(FavoriteDao.class);
    /**
     * The last DOWNLOAD_EVENT_RETRY bundle for the current game. While it is non-null, progress
     * code 300 shows 暂停 instead of 继续.
     */
    Bundle retryInfo;
    boolean active;

    /**
     * Binds the views from main_details_page, installs BrowserPageListener on the web view and
     * reads the notification-origin preferences. Those values are read only here, so they stay
     * fixed for the page's life.
     */
    public GameDetailPage(Context context) {
        super(context, R.layout.main_details_page);
        this.resources = context.getResources();

        webView.setWebViewClient(new BrowserPageListener(this));

        bookmarkCheckBox = (CheckBox) findViewById2(R.id.cbBookmark);
        bookmarkCheckBox.setOnCheckedChangeListener(this);

        shareButton = (ImageButton) findViewById2(R.id.btnShare);
        shareButton.setOnClickListener(this);

        downloadButton = (Button) findViewById2(R.id.btnDownload);
        downloadButton.setOnClickListener(this);

        downloadProgressBar = (TextProcessBar) findViewById2(R.id.pbDownloadProgress);
        extraProgressBar = (TextProcessBar) findViewById2(R.id.pbDownloadProgress3);

        // Added after the click listener. A tap reaches both listeners, because onTouch returns
        // false.
        this.downloadButton.setOnTouchListener(this);

        notifyAlarmType = app.getPreferences().getInt("pref_key_from_notifictions_alarm_type_detail", -1);
        fromNotificationDetail = app.getPreferences().getBoolean("pref_key_from_notifictions_detail", false);
        fromNotificationSpecial = app.getPreferences().getBoolean("pref_key_from_notifictions_special", false);
        notificationId = app.getPreferences().getInt("pref_key_from_notifictions_id", 0);
    }

    /**
     * Registers for web view, download and package events before the URL loads, so the game JSON
     * message and later state changes reach onMessage. A non-null arg is cast to String and opened
     * as the page URL.
     */
    @Override
    public void onShow(Object arg) {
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
        if (null != arg) {
            String url = (String) arg;
            webView.openUrl(url);
        }
    }

    /**
     * Undoes onShow. It drops every listener so no later message touches these views, releases
     * both bars, detaches the web view from its parent before destroying it, and then calls
     * app.clearFromNotificationKeys.
     */
    @Override
    public void onHide() {
        eventBus.removeAllListeners(this);
        this.downloadProgressBar.release();
        this.extraProgressBar.release();
        if(webView.getParent()!=null){
            ((ViewGroup)webView.getParent()).removeView(webView);
        }
        webView.destroy();
        app.clearFromNotificationKeys();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Passes the event to the bar's handleTouch and returns false, so Android still delivers the
     * click to onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        downloadProgressBar.handleTouch(event);
        return false;
    }

    @Override
    public void onClick(View v) {
        // The tag is fetched only while empty, so a value read on one click is kept for later
        // ones.
        if(fromPage==null||"".equals(fromPage)){
            fromPage = app.getPreferences().getString("open_game_detail_page_from_which_page","");
        }

        switch (v.getId()) {
            case R.id.btnDownload:
                Button btn = (Button) v;
                try {
                    // In pageMode 1 the action depends on the bar's current label, which
                    // refreshButtonState wrote. If you change a label string there, change the
                    // matching string here too.
                    if (pageMode == 1) {
                        String btnText = downloadProgressBar.getText();
                        if ("暂停".equals(btnText)) {
                            // Pause. For an alarm type other than -1 and 3, the game's action is
                            // also reported to InterestedGameManager as started.
                            DownloadTasks.pauseTask(mDownloadRecord.gameId, mDownloadRecord.packageName, true);

                            if(-1 == notifyAlarmType || 3 == notifyAlarmType){
                                if(fromPage!=null&&!"".equals(fromPage)){
                                }
                            }else{
                                InterestedGameManager.getInstance().onGameActionStart(notifyAlarmType, mDownloadRecord.gameId);
                            }
                        } else if ("继续".equals(btnText)) {
                            // Resume. For alarm types other than -1 and 3, the action is reported
                            // as ended.
                            DownloadTasks.resumeTask(mDownloadRecord.gameId, mDownloadRecord.packageName);

                            if (-1 == notifyAlarmType || 3 == notifyAlarmType) {
                                if(fromPage!=null && "".equals(fromPage)) {
                                }
                            } else {
                                InterestedGameManager.getInstance().onGameActionEnd(notifyAlarmType, mDownloadRecord.gameId);
                            }
                        } else if ("重试".equals(btnText)) {
                            // Retry resumes the same stored task.
                            DownloadTasks.resumeTask(mDownloadRecord.gameId, mDownloadRecord.packageName);
                        } else if ("下载".equals(btnText) || "更新".equals(btnText)) {
                            // Start and update both go through reportDownloadAction, which builds
                            // the stat data and hands the game JSON to a background task.
                            reportDownloadAction(btnText);
                        } else if ("打开".equals(btnText)) {
                            // Launches the installed package, then reports btn_open with a
                            // 14-digit yyyyMMddHHmmss local timestamp. When a page tag is known,
                            // the stat is the backtick-joined string btn_open`page`gameId`time.
                            BrivoViaClientJSBridge.startupApp(app, mDownloadRecord.packageName);
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                            String date = formatter.format(calendar.getTime());

                            if (-1 == notifyAlarmType || 3 == notifyAlarmType) {
                                if (fromPage != null && !"".equals(fromPage)) {
                                    StatReporter.getInstance().countStat("btn_open`" + fromPage + "`" + mDownloadRecord.gameId + "`" + date);
                                } else {
                                    StatBuilder.report(gameInfoJson, "btn_open", null, null, date);
                                }

                            } else {
                                InterestedGameManager.getInstance().trackOpenClick(notifyAlarmType, mDownloadRecord.gameId);
                            }
                        } else if ("安装".equals(btnText)) {
                            // Fetches the stored app record fresh from the DAO instead of sending
                            // mDownloadRecord, whose sizes getMergedRecord may have combined with
                            // the data package. Message 20007 carries the record. If no record is
                            // stored, nothing is sent and nothing is reported.
                            DownloadDao daoService = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
                            DownloadRecord record = daoService.getAppRecord(mDownloadRecord.gameId, mDownloadRecord.packageName);
                            if (null != record) {
                                app.getForegroundMessenger().sendParcelable(20007, record);
                                if (-1 == notifyAlarmType || 3 == notifyAlarmType) {
                                    if (fromPage != null && !"".equals(fromPage)) {
                                        StatReporter.getInstance().countStat("btn_install`" + fromPage + "`" + mDownloadRecord.gameId + "`");
                                    } else {
                                        StatBuilder.report(gameInfoJson, "btn_install", null, null, null);
                                    }
                                } else {
                                    InterestedGameManager.getInstance().trackInstallClick(notifyAlarmType, mDownloadRecord.gameId);
                                }
                            }
                        }
                    } else if (pageMode == 2) {
                        // Play type 2 opens the game's server URL in the browser. The gameId
                        // defaults to -1 when the base section has none.
                        int gameId = gameInfoWrapper.getBaseSection().getInt("gameId", -1);
                        String url = gameInfoWrapper.getBaseSection().getString("serverUrl");
                        BusinessUtil.openUrlInBrowser(url);
                        // Any alarm type other than -1 reports through InterestedGameManager here,
                        // 3 included, which is not how the download branch checks it.
                        if(-1!=notifyAlarmType){
                            InterestedGameManager.getInstance().trackEnterGameClick(notifyAlarmType, gameId);
                        }else{

                            StatReporter.getInstance().countStat("btn_entergame`" + fromPage + "`" + gameId + "`");
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in either branch is printed, and the click ends with no
                    // further action.
                    ex.printStackTrace();
                }
                break;
            case R.id.btnShare:

                try {
                    // Builds a plain-text ACTION_SEND intent. The game name, URL and id come from
                    // the download record when one exists, otherwise from the base section of the
                    // game JSON.
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.setType("text/plain");
                    it.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    String gameName;
                    String serverUrl;
                    int gameId;
                    if(mDownloadRecord!=null){
                        gameName = mDownloadRecord.gameName;
                        serverUrl = mDownloadRecord.downloadUrl;
                        gameId = mDownloadRecord.gameId;
                    }else{
                        gameName = gameInfoWrapper.getBaseSection().getString("gameName");
                        serverUrl = gameInfoWrapper.getBaseSection().getString("serverUrl");
                        gameId = gameInfoWrapper.getBaseSection().getInt("gameId", -1);
                    }
                    // Every matching handler gets the same text. A handler whose package or class
                    // name contains mms sets sms_body, and any other sets EXTRA_TEXT. All of them
                    // write to the same intent, so it can end up with both extras set.
                    List<ResolveInfo> resInfo = context2.getPackageManager().queryIntentActivities(it, 0);
                    if (!resInfo.isEmpty()) {
                        for (ResolveInfo info : resInfo) {
                            String action = "点击";
                            // The verb passed into share_nine_game_content is 下载 for downloadable
                            // games (pageMode 1) and 点击 for all others.
                            if(pageMode == 1){
                                action = "下载";
                            }
                            String urlSuffix = context2.getResources().getString(
                                    R.string.share_nine_game_content, new Object[]{gameName,action,serverUrl});
                            String data = urlSuffix;
                            if (info.activityInfo.packageName.toLowerCase().contains("mms") || info.activityInfo.name.toLowerCase().contains("mms")) {
                                it.putExtra("sms_body", data);
                            } else {
                                it.putExtra(Intent.EXTRA_TEXT, data);
                            }
                        }
                    }
                    // The intent is started directly, with no chooser. The stat is recorded only
                    // if startActivity does not throw.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context2.startActivity(it);
                    StatReporter.getInstance().countStat("btn_share`xqy_xq`"+gameId+"`");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Picks the stat's page tag and extra field in a fixed order: special notification, then
     * detail notification, then the alarm scene tag, then search origin (xqy_ss plus the saved
     * search word), else fromPage. Example: opened from a detail notification with id 7 gives
     * fixPage xqy_xx and backField1 "7", whatever notifyAlarmType is.
     */
    private void reportDownloadAction(String btnText){
        String action = "btn_down";
        String fixPage = fromPage;
        String backField1 = "";
        if ("下载".equals(btnText)) {
            if(fromNotificationSpecial){
                fixPage = "xqy_zt_xx";
                backField1 = String.valueOf(notificationId);
            }else if(fromNotificationDetail){
                fixPage = "xqy_xx";
                backField1 = String.valueOf(notificationId);
            }else if (-1 != notifyAlarmType) {
                fixPage = InterestedGameManager.getInstance().getSceneTag(notifyAlarmType);
            } else {
                // The search-origin check compares the stored class name with both search pages.
                // Any other stored value keeps fromPage as the tag with an empty extra field.
                String which_page;
                which_page = app.getPreferences().getString(
                        "pref_key_from_which_page", "");
                fixPage = fromPage;
                if (SearchInputPage.class.getName().equals(
                        which_page)
                        || SearchWebPage.class.getName().equals(
                                which_page)) {
                    fixPage = "xqy_ss";
                    backField1 = app.getPreferences().getString("pref_key_search_word_value", "");
                }
            }
        } else {
            // The 更新 label reports btn_upgrade with fromPage and no extra field, ignoring the
            // notification flags.
            action = "btn_upgrade";
            fixPage = fromPage;
        }
        // The game id goes in as the keyword string, so mDownloadRecord must be set, as it is
        // after loadGameInfo for play type 1.
        Object data = buildStatData(action, fixPage,
                String.valueOf(mDownloadRecord.gameId), backField1);

        // The game JSON and the stat data go to a DownloadStartTask, which runs on a background
        // thread, not on the click's UI thread.
        postToBackground(gameInfoWrapper.getGameInfo().getJson(), data);
    }

    /**
     * Called when a quick download arrives while the label is 继续. It resumes the stored task if a
     * record exists, and shows 暂停 at once rather than waiting for the resume event. It also
     * reports the action as ended for alarm types other than -1 and 3. Exceptions are printed and
     * swallowed.
     */
    private void deleteDownloadTask(int deleteGame_id, String deletePgk_name) {
        try {
            DownloadDao daoService = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
            if (daoService.hasAppRecord(deleteGame_id, deletePgk_name)) {
                DownloadTasks.resumeTask(deleteGame_id, deletePgk_name);
            }
            downloadProgressBar.setProgressAndText(null, "暂停");
            if (-1 != notifyAlarmType && 3 != notifyAlarmType) {
                InterestedGameManager.getInstance().onGameActionEnd(notifyAlarmType, mDownloadRecord.gameId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    private void postToBackground(final JSONObject jsonObject, final Object obj) {
        TaskExecutor.runInBackground(new DownloadStartTask(this, jsonObject, obj));
    }

    /**
     * Acts only when the user presses an enabled box. refreshButtonState calls setChecked to sync
     * the box, and the isPressed check keeps those calls from adding or removing favorites.
     * Checking starts a LoadUrlTask with the page's original URL on a background thread.
     * Unchecking removes the favorite right away on this thread.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isEnabled() && buttonView.isPressed()) {
            final String url = webView.getOriginalUrl();
            if (isChecked) {
                TaskExecutor.runInBackground(new LoadUrlTask(this, url));
            } else {
                initDependencies();
            }
        }
    }

    /**
     * The parameter fromPage hides the field of the same name. A non-empty tag builds the stat
     * from the action, page, keyword and extra field. An empty tag falls back to
     * StatBuilder.getStatInfo on the whole game JSON, dropping the action and extra field.
     */
    private Object buildStatData(String action, String fromPage, String next_keywords, String backField) {
        if (!"".equals(fromPage)) {
            return StatBuilder.buildStat(action, fromPage, next_keywords, backField);
        }else{
            return StatBuilder.getStatInfo(gameInfoJson);
        }
    }

    /**
     * Removes the favorite for the current game, taking the id from the record or else from the
     * base section. The toast and the FAVORITE_REMOVE event (arg 3) are sent even when the id is
     * -1 and nothing was removed.
     */
    private void initDependencies() {
        int gameId;
        if(mDownloadRecord!=null){
            gameId = mDownloadRecord.gameId;
        }else{
            gameId = gameInfoWrapper.getBaseSection().getInt("gameId", -1);
        }
        if (gameId != -1) {
            favoriteService.removeFavorite(gameId);

        }
        app.showAnimationsToast("取消成功!", null, 0, 0);
        eventBus.sendMessageArg1(MessageType.FAVORITE_REMOVE, gameId, 3);
    }

    /**
     * Saves the current game as a favorite, taking the fields from the base and apk sections and
     * storing version as given. It copies the cached icon into the favorites image dir, stores a
     * FavoriteGameInfo, then posts CollectSuccessTask to the UI thread, sends FAVORITE_ADD and
     * counts a btn_collect stat. View work goes through runOnUiThread, so the caller may be on any
     * thread.
     */
    final void collectGame(String version) {
        String gameName = gameInfoWrapper.getBaseSection().getString("gameName");
        int gameId = gameInfoWrapper.getBaseSection().getInt("gameId", -1);
        String gameIconUrl = gameInfoWrapper.getBaseSection().getString("gameIcon");
        String category = gameInfoWrapper.getBaseSection().getString("category");
        int versionCode = gameInfoWrapper.getApkSection().getInt("versionCode", 0);
        String downloadUrl = gameInfoWrapper.getApkSection().getString("downloadUrl");
        String versionName = gameInfoWrapper.getApkSection().getString("versionName");
        long fileSize = gameInfoWrapper.getApkSection().getInt("fileSize", 0);
        String gameIcon = "";
        String gameImagesPath = BusinessUtil.getWebImagesDir(context2).getAbsolutePath();
        // URI.create throws IllegalArgumentException on a malformed icon URL and
        // NullPointerException on null. This method catches neither.
        URI uri = URI.create(gameIconUrl);
        String toFind = uri.getPath();
        int index = toFind.lastIndexOf('/');
        // The cut keeps the leading slash. For example, the path /img/a.png gives /a.png, so
        // gameImagesPath plus that name is a file directly inside the web images dir. A path with
        // no slash leaves gameIcon empty.
        if (index >= 0) {
            String underscore = toFind.substring(index);
            String file = gameImagesPath + underscore;
            if (NativeUtil.fileExists(file)) {
                gameIcon = BusinessUtil.getFavImagesDir(context2) + underscore;
                JsonUtils.copyFile(file, gameIcon);
            } else {
                // Try the cached icon under its alternate file name
                String underscoreReplace;
                // Names without '-' get an underscore before every dot, so /a.png becomes /a_.png.
                // Names with '-' lose every underscore, so /a-b_.png becomes /a-b.png. If that
                // file is missing too, gameIcon stays empty.
                if(underscore.indexOf('-')==-1){
                    underscoreReplace = underscore.replace(".","_.");
                }else{
                    underscoreReplace = underscore.replace("_","");
                }
                file =  gameImagesPath + underscoreReplace;
                if (NativeUtil.fileExists(file)) {
                    gameIcon = BusinessUtil.getFavImagesDir(context2) + underscoreReplace;
                    JsonUtils.copyFile(file, gameIcon);
                }

            }
        }

        // Stores both the remote icon URL and the local copy path, which may be empty. fileSize
        // was read with getInt and is narrowed back to int here.
        FavoriteGameInfo favoriteGameInfo = new FavoriteGameInfo(gameId, gameName, versionName, versionCode, version, downloadUrl, gameIconUrl, gameIcon, (int) fileSize, 0,category);
        favoriteService.addFavorite(favoriteGameInfo);
        TaskExecutor.runOnUiThread(new CollectSuccessTask(this));
        eventBus.sendMessageArg1(MessageType.FAVORITE_ADD, favoriteGameInfo, 3);
        StatReporter.getInstance().countStat("btn_collect`xqy_xq`" + gameId + "`");
    }

    @Override
    public void onMessage(PooledMessage message) {
        Logger.debug("GameDetailPage>>>onReceiveMessage>>" + message.type);
        switch (message.type) {
            case WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT:
                // Takes only game JSON posted by this page's own web view.
                if (message.obj2 == webView) {
                    int gameId = loadGameInfo(message);
                    // The field is checked against itself, so this only needs a record to be
                    // loaded. After loadGameInfo that means play type 1, or a record kept from an
                    // earlier load.
                    if(isCurrentRecord(mDownloadRecord)){
                        String text = downloadProgressBar.getText();
                        // Quick download flow. While the game is pending for the browser and not
                        // yet shown, the current label decides which toast appears. Every label
                        // except 下载 and 更新 clears the pending mark at once.
                        if(QuickDownloadManager.isBrowserPending(gameId)){
                            if(!QuickDownloadManager.isBrowserShown(gameId)){
                                if(mDownloadRecord!=null){
                                    if("安装".equals(text)){
                                        showQuickDownloadToast(String.format(resources.getString(
                                                R.string.quick_download_install_title_text),mDownloadRecord.gameName), null, null);
                                        QuickDownloadManager.removePendingBrowser(gameId);
                                    }else if("打开".equals(text)){
                                        showQuickDownloadToast(String.format(resources.getString(
                                                R.string.quick_download_open_title_text),mDownloadRecord.gameName), null, null);
                                        QuickDownloadManager.removePendingBrowser(gameId);
                                    }else if("暂停".equals(text)){
                                        showQuickDownloadToast(String.format(resources.getString(
                                                R.string.quick_download_start_text),mDownloadRecord.gameName), null, null);
                                        QuickDownloadManager.removePendingBrowser(gameId);
                                    }else if("下载".equals(text) || "更新".equals(text)){
                                        Logger.debug("GameDetailPage>3333>>>>"+text + ",mDownloadRecord="+mDownloadRecord.gameName);
                                        eventBus.sendMessageArg1(MessageType.QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT, gameInfoWrapper.getGameInfo().getJson(),3);
                                    }else if("继续".equals(text)){
                                        // The 继续 label shows the start toast and resumes the
                                        // stored task through deleteDownloadTask, which also sets
                                        // the label to 暂停.
                                        showQuickDownloadToast(String.format(resources.getString(
                                                R.string.quick_download_start_text),mDownloadRecord.gameName), null, null);
                                        deleteDownloadTask(mDownloadRecord.gameId,mDownloadRecord.packageName);
                                        QuickDownloadManager.removePendingBrowser(gameId);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK: {
                DownloadRecord record = (DownloadRecord) message.obj;
                // Only a priority 0 task for this game switches the button to labels driven by the
                // record. The record is reloaded and merged with its data package, then takes the
                // event's retryCount and progress.
                if (isCurrentRecord(record) && record.priority == 0) {
                    this.isNewDownloadTask = true;
                    this.mDownloadRecord = getMergedRecord(record.gameId, record.packageName);
                    if(mDownloadRecord!=null){
                        mDownloadRecord.retryCount = record.retryCount;
                        mDownloadRecord.progress = record.progress;
                        refreshButtonState();
                    }
                    // The start toast appears only when isBrowserPendingFirst is true. The pending
                    // mark is cleared either way.
                    if(QuickDownloadManager.isBrowserPending(record.gameId)){
                        if(QuickDownloadManager.isBrowserPendingFirst(record.gameId)){
                            Logger.debug("GameDetailPage22>>>>>"+record.gameId +","+record.gameName);
                            showQuickDownloadToast(String.format(resources.getString(
                                    R.string.quick_download_start_text),record.gameName), null, null);
                        }
                        QuickDownloadManager.removePendingBrowser(record.gameId);
                    }
                }
                break;
            }
            case DOWNLOAD_EVENT_COMPLETE: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    // The old size is saved before the event's sizes overwrite it, so the time
                    // estimate below uses the size known before completion.
                    long fileSize = mDownloadRecord.fileSize;
                    // retryCount 3 with progress 100 shows 安装.
                    mDownloadRecord.retryCount = 3;
                    mDownloadRecord.progress = record.progress;
                    mDownloadRecord.downloadedSize = record.downloadedSize;
                    mDownloadRecord.fileSize = record.fileSize;
                    refreshButtonState();
                    if(QuickDownloadManager.isBrowserPending(record.gameId)){
                        if(QuickDownloadManager.isBrowserPendingFirst(record.gameId)){
                            // The saved time is the download-time estimate for that size times
                            // 0.07. A value of 60 or more is formatted as minutes from its int
                            // part, and a smaller one as seconds. Example: an estimate of 1000
                            // gives 70.0, passed to formatMinutes(70). An estimate of 500 gives
                            // 35.0, passed to formatSeconds.
                            Double saveTime = PreciseMath.multiply(JsonUtils.estimateDownloadTime(fileSize), 0.07);
                            Logger.debug("saveTime==="+saveTime);
                            String save = "";
                            if(saveTime>=60){
                                save = JsonUtils.formatMinutes(saveTime.intValue());
                            }else{
                                save = JsonUtils.formatSeconds(saveTime);
                            }
                            SpannableStringBuilder subTitle = new SpannableStringBuilder(resources.getText(R.string.quick_download_save_text)+save);
                            // The colour span starts where save begins and ends one character
                            // before the end of the builder, so the last character of save keeps
                            // the default colour.
                            int start = subTitle.length()-save.length();
                            subTitle.setSpan(new ForegroundColorSpan(resources.getColor(R.color.toast_content_text_second_color)), start, subTitle.length()-1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            showQuickDownloadToast(String.format(resources.getString(
                                    R.string.quick_download_complete_text),record.gameName),save,subTitle);
                        }
                    }
                }
                break;
            }
            case DOWNLOAD_EVENT_ERROR: {
                DownloadRecord record = (DownloadRecord) message.obj;
                // Copies the event's codes. A progress other than 100 makes the label fall to the
                // progress switch, for example 重试.
                if (isCurrentRecord(record)) {
                    mDownloadRecord.retryCount = record.retryCount;
                    mDownloadRecord.progress = record.progress;
                    refreshButtonState();
                }
                break;
            }
            case PACKAGE_INSTALLED: {
                Bundle bundle = (Bundle) message.obj;
                InstalledGameInfo data = (InstalledGameInfo) bundle.getParcelable("installed_game_info");
                // Matched on the installed info's id and package, and only in pageMode 1. Setting
                // isNewDownloadTask to false makes refreshButtonState ask DownloadStateHelper for
                // the label. The codes set here apply if the record path is used again later.
                if (mDownloadRecord != null && mDownloadRecord.gameId == data.gameId
                        && pageMode == 1 && data.packageName.equals(mDownloadRecord.packageName)) {
                    this.isNewDownloadTask = false;
                    mDownloadRecord.retryCount = 3;
                    mDownloadRecord.progress = 100;
                    downloadButton.setEnabled(true);
                    refreshButtonState();
                }
                break;
            }
            case PACKAGE_START_EXTRACTING_DATA_PACKAGE: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    // retryCount 6 with progress 100 shows 解压中..., and the bar shows
                    // extractProgress.
                    mDownloadRecord.retryCount = 6;
                    mDownloadRecord.progress = 100;
                    downloadButton.setEnabled(false);
                    refreshButtonState();
                }
                break;
            }
            case PACKAGE_START_SILENT_INSTALL: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    mDownloadRecord.retryCount = 5;
                    mDownloadRecord.progress = record.progress;
                    refreshButtonState();
                    // Disabled after refreshButtonState, because that method enables the button in
                    // pageMode 1. In the other order the button would stay enabled during the
                    // silent install.
                    downloadButton.setEnabled(false);
                }
                break;
            }
            case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    mDownloadRecord.retryCount = 3;
                    mDownloadRecord.progress = record.progress;
                    refreshButtonState();
                    // Enabled after the refresh. With progress 100 and retryCount 3 the label goes
                    // back to 安装.
                    downloadButton.setEnabled(true);
                }
                break;
            }
            case DOWNLOAD_EVENT_PREPARE: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    // retryCount 0 shows 暂停 when progress is 100.
                    mDownloadRecord.retryCount = 0;
                    mDownloadRecord.progress = record.progress;
                    refreshButtonState();
                }
                break;
            }
            case DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH: {
                DownloadEventData data = (DownloadEventData) message.obj;
                if (isCurrentRecord(data.record)) {
                    // retryCount 1 shows 暂停 and fills the extra bar from the record's sizes.
                    mDownloadRecord.retryCount = 1;
                    refreshButtonState();
                }
                break;
            }
            case DOWNLOAD_EVENT_PAUSE: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    // retryCount 2 shows 继续.
                    mDownloadRecord.retryCount = 2;
                    refreshButtonState();
                }
                break;
            }
            case DOWNLOAD_EVENT_RESUME: {
                DownloadEventData data = (DownloadEventData) message.obj;
                if (isCurrentRecord(data.record)) {
                    // Resume sets retryCount back to 0, the same code as prepare, so the label
                    // returns to 暂停.
                    mDownloadRecord.retryCount = 0;
                    refreshButtonState();
                }
                break;
            }
            case DOWNLOAD_EVENT_CANCEL: {
                DownloadRecord record = (DownloadRecord) message.obj;
                // The codes are left as they were, and only the view is redrawn from them.
                if (isCurrentRecord(record)) {
                    refreshButtonState();
                }
                break;
            }
            case DOWNLOAD_EVENT_PROGRESS_UPDATE: {
                DownloadEventData data = (DownloadEventData) message.obj;
                if (isCurrentRecord(data.record)) {
                    // Progress is forced to 100 so the retryCount switch is used. The event's
                    // sizes drive the bar fill, for example 30 of 120 passed to JsonUtils.percent.
                    mDownloadRecord.retryCount = 1;
                    mDownloadRecord.progress = 100;
                    mDownloadRecord.downloadedSize = data.downloadedSize;
                    mDownloadRecord.fileSize = data.fileSize;
                    refreshButtonState();
                }
                break;
            }

            case PACKAGE_EXTRACTING_DATA_PACKAGE: {
                Bundle b = (Bundle) message.obj;
                if (b != null) {
                    // The event's record replaces mDownloadRecord outright, while other cases only
                    // patch fields. The bundle's progress is kept in extractProgress for the bar.
                    DownloadRecord data = (DownloadRecord) b.getParcelable("download_record");
                    int progress = b.getInt("progress");
                    if (isCurrentRecord(data)) {
                        mDownloadRecord = data;
                        mDownloadRecord.retryCount = 6;
                        this.extractProgress = progress;
                        refreshButtonState();
                    }
                }
                break;
            }
            case DOWNLOAD_EVENT_RETRY: {
                Bundle bundle = (Bundle) message.obj;
                // Matched by game id only, not package. The bundle is kept in retryInfo, and
                // progress 300 then shows 暂停 for as long as retryInfo is set.
                int gameId = bundle.getInt("gameId");
                String pkgName = bundle.getString("pkgName");

                if(mDownloadRecord!=null&&mDownloadRecord.gameId == gameId){
                    retryInfo = bundle;
                    mDownloadRecord.progress = 300;
                    refreshButtonState();
                }
                break;
            }
            case DOWNLOAD_EVENT_PENDING: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    // retryCount 8 shows 暂停 when progress is 100.
                    mDownloadRecord.retryCount = 8;
                    mDownloadRecord.progress = record.progress;
                    refreshButtonState();
                }
                break;
            }
            case DOWNLOAD_EVENT_QUEUE: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    // retryCount 7 shows 继续 when progress is 100.
                    mDownloadRecord.retryCount = 7;
                    mDownloadRecord.progress = record.progress;
                    refreshButtonState();
                }
                break;
            }
            case DOWNLOAD_EVENT_STOP: {
                DownloadRecord record = (DownloadRecord) message.obj;
                if (isCurrentRecord(record)) {
                    // Copies both codes from the event, like the error case.
                    mDownloadRecord.retryCount = record.retryCount;
                    mDownloadRecord.progress = record.progress;
                    refreshButtonState();
                }
                break;
            }
            default:
                // Message types not handled here go to BrowserWebPage.
                super.onMessage(message);
                break;
        }

    }

    /**
     * True only when both records exist and their game id and package match. data.packageName must
     * be non-null, or equals throws.
     */
    private boolean isCurrentRecord(final DownloadRecord data) {
        return data != null && mDownloadRecord != null
                && data.gameId == mDownloadRecord.gameId
                && data.packageName.equals(mDownloadRecord.packageName);
    }

    /**
     * The last extraction progress from PACKAGE_EXTRACTING_DATA_PACKAGE. It fills the bar whenever
     * retryCount is 6.
     */
    private double extractProgress = 0.0;

    /**
     * Parses the JSON string in message.obj, wraps its gameInfo object and reads the play type
     * into pageMode. For type 1 it loads the merged stored record, or builds a new one from the
     * apk and base sections. It returns the game id for type 1, and 0 for other types or when
     * parsing fails first.
     */
    private int loadGameInfo(PooledMessage message) {
        int gameId = 0;
        try {
            Logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + webView.getUrl());
            gameInfoJson = new JSONObject((String) message.obj);
            gameInfoWrapper = new GameInfoBuilder(gameInfoJson.getJSONObject("gameInfo"));
            pageMode = gameInfoWrapper.getPlayType();
            if (pageMode == 1) {
                gameId = gameInfoWrapper.getBaseSection().getInt("gameId", -1);
                String pkg = gameInfoWrapper.getApkSection().getString("pkgName");
                DownloadRecord record = getMergedRecord(gameId, pkg);
                if (null != record) {
                    mDownloadRecord = record;
                    // A stored record means the labels follow its codes.
                    isNewDownloadTask = true;

                } else {
                    // A new record leaves isNewDownloadTask as it was, false on first load, so the
                    // label comes from DownloadStateHelper using this versionCode.
                    mDownloadRecord = new DownloadRecord();
                    mDownloadRecord.versionCode = gameInfoWrapper.getApkSection().getInt("versionCode", 0);
                    mDownloadRecord.gameId = gameId;
                    mDownloadRecord.packageName = pkg;
                    mDownloadRecord.gameName = gameInfoWrapper.getBaseSection().getString("gameName", "");
                    mDownloadRecord.downloadUrl = gameInfoWrapper.getApkSection().getString("downloadUrl", "");
                }
            }
            // The button is refreshed for every play type, so the labels for types 0 and 2 are set
            // here too.
            refreshButtonState();
        } catch (JSONException e) {
            // On bad JSON the button is still refreshed, using whatever pageMode and record were
            // left from before, once game info has been loaded at least once.
            if (gameInfoWrapper != null) {
                refreshButtonState();
            }
        }
        return gameId;
    }

    /**
     * Returns the app record, with the data package record's sizes added when both file sizes are
     * positive. Example: app 40 of 100 plus packet 10 of 50 gives 50 of 150. If the app reports 3
     * and the packet does not, the packet's code wins, so a finished app with an unfinished data
     * package is not shown as 安装. Returns null when no app record exists, even if a packet record
     * does.
     */
    private DownloadRecord getMergedRecord(int gameId, String pkg) {
        DownloadDao daoService = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
        DownloadRecord record = daoService.getAppRecord(gameId, pkg);
        DownloadRecord record2 = daoService.getPacketRecord(gameId, pkg);
        if (null != record && null != record2) {
            if (record.fileSize > 0 && record2.fileSize > 0) {
                // Combine the app package record with its data package record
                record.downloadedSize += record2.downloadedSize;
                record.fileSize += record2.fileSize;
                if (record.retryCount == 3 && record2.retryCount != 3) {
                    record.retryCount = record2.retryCount;
                }
            }
        }
        return record;
    }

    /**
     * Maps pageMode and the record codes to a label and icon, then writes them to the bars. It
     * also syncs the favorite box, which onCheckedChanged ignores because those calls are not
     * presses.
     */
    private void refreshButtonState() {
        String strButton = "";
        int img = 0;
        if (pageMode == 1) {
            downloadButton.setEnabled(true);
            bookmarkCheckBox.setEnabled(true);
            shareButton.setEnabled(true);

            // Needs mDownloadRecord, which loadGameInfo sets for play type 1.
            boolean favorite = favoriteService.isFavorite(mDownloadRecord.gameId);
            if(favorite){
                bookmarkCheckBox.setChecked(true);
            }else{
                bookmarkCheckBox.setChecked(false);
            }
            if(!isNewDownloadTask){

                // Helper codes map as follows: 0 gives 下载, 301 更新, 300 打开, and 200 gives 安装中...
                // with the button disabled. Any other code leaves an empty label and icon 0.
                String state = DownloadStateHelper.getDownloadStateCode(app, mDownloadRecord.gameId, mDownloadRecord.packageName, mDownloadRecord.versionCode);

                if("0".equals(state)){
                    strButton = "下载";
                    img = R.drawable.game_detail_btn_icon_download;
                }else if("301".equals(state)){
                    strButton = "更新";
                    img = R.drawable.game_detail_btn_icon_download;
                }else if("300".equals(state)){
                    strButton = "打开";
                    img = R.drawable.game_detail_btn_icon_open;
                }else if("200".equals(state)){
                    strButton = "安装中...";
                    downloadButton.setEnabled(false);
                }
            }else{
                // When progress is not 100, the value picks the label: 200 gives 继续, 401 安装, 300
                // gives 暂停 while a retry bundle is held and 继续 otherwise, and anything else 重试.
                if (mDownloadRecord.progress != 100) {
                    switch (mDownloadRecord.progress) {
                        case 200:
                            strButton = "继续";
                            img = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 401:
                            strButton = "安装";
                            img = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 300:
                            if (retryInfo != null) {
                                int nextRetryCount = retryInfo.getInt("retryCount");
                                int seconds = retryInfo.getInt("seconds");
                                strButton = "暂停";
                                img = R.drawable.game_detail_btn_icon_pause;
                            }else{
                                strButton = "继续";
                                img = R.drawable.game_detail_btn_icon_start;
                            }
                            break;
                        default:
                            strButton = "重试";
                            img = R.drawable.game_detail_btn_icon_start;
                            break;
                    }
                }else{
                    // When progress is 100, retryCount picks the label. Values not listed, such as
                    // 10, fall to 打开.
                    switch (mDownloadRecord.retryCount) {
                        case 3:
                            strButton = "安装";
                            img = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 1:
                            strButton = "暂停";
                            img = R.drawable.game_detail_btn_icon_pause;
                            extraProgressBar.setProgress(JsonUtils.percent(mDownloadRecord.downloadedSize, mDownloadRecord.fileSize));
                            break;
                        case 8:
                            strButton = "暂停";
                            img = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 7:
                            strButton = "继续";
                            img = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 2:
                            strButton = "继续";
                            img = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 9:
                            strButton = "继续";
                            img = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 0:
                            strButton = "暂停";
                            img = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 4:
                            strButton = "重试";
                            img = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 5:
                            strButton = "安装中...";
                            img = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 6:
                            strButton = "解压中...";
                            img = R.drawable.game_detail_btn_icon_pause;
                            break;


                        default:
                            strButton = "打开";
                            img = R.drawable.game_detail_btn_icon_open;
                            break;
                    }
                }
                // Bar fill: extractProgress while extracting (retryCount 6), else the downloaded
                // share of fileSize, else no fill when fileSize is 0.
                if (mDownloadRecord.retryCount == 6) {
                    this.downloadProgressBar.setProgressAndText(Double.valueOf(extractProgress),strButton);
                }else if(mDownloadRecord.fileSize !=0){
                    double percent = JsonUtils.percent(mDownloadRecord.downloadedSize, mDownloadRecord.fileSize);
                    this.downloadProgressBar.setProgressAndText(Double.valueOf(percent),strButton);
                }else{
                    this.downloadProgressBar.setProgressAndText(null,strButton);
                }
            }
        } else if (pageMode != 0) {

            // Play types other than 0 and 1 get a plain main bar with no icon, labelled 进入游戏
            // below.
            downloadButton.setEnabled(true);
            downloadProgressBar.setVisibility(View.VISIBLE);
            extraProgressBar.setVisibility(View.GONE);
            downloadProgressBar.setBitmap(0);
            downloadButton.setText("");

            bookmarkCheckBox.setEnabled(true);
            shareButton.setEnabled(true);
            // The favorite box follows the base section id, and an id of -1 shows unchecked.
            int gameId = gameInfoWrapper.getBaseSection().getInt("gameId", -1);
            if (gameId != -1) {
                boolean favorite = favoriteService.isFavorite(gameId);
                if(favorite){
                    bookmarkCheckBox.setChecked(true);
                }else{
                    bookmarkCheckBox.setChecked(false);
                }
            } else {
                bookmarkCheckBox.setChecked(false);
            }

            strButton = "进入游戏";


        } else {

            // Play type 0 disables the button, shows 即将开放 on the extra bar and hides the main bar.
            // The block after this is skipped for type 0, so these settings stay.
            strButton = "即将开放";
            downloadButton.setEnabled(false);
            extraProgressBar.setProgressAndText(null,"即将开放");
            extraProgressBar.setBitmap(-1);
            extraProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);

            bookmarkCheckBox.setEnabled(true);
            shareButton.setEnabled(true);
            int gameId = gameInfoWrapper.getBaseSection().getInt("gameId", -1);
            if (gameId != -1) {
                boolean favorite = favoriteService.isFavorite(gameId);
                if(favorite){
                    bookmarkCheckBox.setChecked(true);
                }else{
                    bookmarkCheckBox.setChecked(false);
                }
            } else {
                bookmarkCheckBox.setChecked(false);
            }
        }
        // For play types other than 0, the icon is applied. For 下载, 安装, 安装中..., 打开 and 进入游戏, the
        // main bar is filled to 100 with that label and the extra bar is hidden. Labels such as 暂停
        // and 继续 keep the text and fill set above.
        if(pageMode!=0){
            downloadProgressBar.setBitmap(img);
            downloadButton.setText("");
            if ("下载".equals(strButton)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.setProgressAndText(null,"下载");
                downloadProgressBar.setVisibility(View.VISIBLE);
                extraProgressBar.setVisibility(View.GONE);
            } else if ("安装".equals(strButton)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.setProgressAndText(null,"安装");
                downloadProgressBar.setVisibility(View.VISIBLE);
                extraProgressBar.setVisibility(View.GONE);
            } else if ("安装中...".equals(strButton)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.setProgressAndText(null,"安装中...");
                downloadProgressBar.setVisibility(View.VISIBLE);
                extraProgressBar.setVisibility(View.GONE);
            } else if ("打开".equals(strButton)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.setProgressAndText(null,"打开");
                downloadProgressBar.setVisibility(View.VISIBLE);
                extraProgressBar.setVisibility(View.GONE);
            }else if ("进入游戏".equals(strButton)) {
                downloadProgressBar.setProgress(100);
                downloadProgressBar.setProgressAndText(null,"进入游戏");
                downloadProgressBar.setVisibility(View.VISIBLE);
                extraProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the quick-download toast with the given title, an optional subtitle and coloured
     * sub-content, anchored to the window's decor view. context2 must be an Activity, since it is
     * cast to one.
     */
    public void showQuickDownloadToast(String title,String subTitle,SpannableStringBuilder subContent){
        AnimationsToastInfo toastInfo = new AnimationsToastInfo(title,subTitle,1,R.drawable.toast_icon_speed,R.layout.toast_animation_quick_download);
        AnimationToast.showToast(toastInfo,context2, subContent, ((Activity)context2).getWindow().getDecorView());
    }
}
