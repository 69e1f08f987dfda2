/*
 * Runs the app's single-activity page stack: web-backed BaseWebPage screens are swapped or layered
 * inside one container view, with pageStack and currentPage as the shared state that showPage,
 * popPage and popToMainPage all update. onCreate either sends the user to UserGuideActivity (or
 * runs an upgrade check) when the application is not ready, or calls initContent. initContent
 * registers this activity on the message pump, builds the sliding menu, shows MainPage and then
 * processes the launch intent. After that, most navigation and UI work arrives as messages in
 * onMessage, which opens or pops pages, starts install or uninstall intents, shows the shared
 * MessageBox dialogs and adjusts sliding-menu state. Lifecycle callbacks are forwarded to every
 * stacked page, and a game report goes from ReportDialog through onClick and sendReport to the
 * request manager, then back into handleReportResult.
 */
package cn.brivovia.gamemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.settings.AboutPage;
import cn.brivovia.gamemanager.biz.settings.FeedbackPage;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AnimationToastHelper;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.login.ChangePasswordPage;
import cn.brivovia.gamemanager.biz.account.login.LicencePage;
import cn.brivovia.gamemanager.biz.account.login.LoginPageBase;
import cn.brivovia.gamemanager.biz.account.login.ManagerPage;
import cn.brivovia.gamemanager.biz.account.login.SmsCodeLoginPage;
import cn.brivovia.gamemanager.biz.account.login.SmsCodeSendPage;
import cn.brivovia.gamemanager.biz.account.login.TicketLoginPage;
import cn.brivovia.gamemanager.biz.account.login.UcidLoginPage;
import cn.brivovia.gamemanager.biz.account.login.WebBrowserPage;
import cn.brivovia.gamemanager.biz.account.login.RegisterPage;
import cn.brivovia.gamemanager.biz.account.login.RegisterSuccessPage;
import cn.brivovia.gamemanager.biz.account.dialog.SmsCodeSendDialog;
import cn.brivovia.gamemanager.biz.account.dialog.SmsLoginDialog;
import cn.brivovia.gamemanager.biz.account.dialog.TicketLoginDialog;
import cn.brivovia.gamemanager.biz.account.dialog.UcidLoginDialog;
import cn.brivovia.gamemanager.biz.account.dialog.UcidRegisterDialog;
import cn.brivovia.gamemanager.biz.account.dialog.UcidRegisterSuccDialog;
import cn.brivovia.gamemanager.biz.account.login.view.SlidingMenuAccountDecorator;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.biz.base.ui.AnimationsToastHelper;
import cn.brivovia.gamemanager.biz.base.ui.DownloadPopupWindow;
import cn.brivovia.gamemanager.biz.base.ui.DownloadProgressDialog;
import cn.brivovia.gamemanager.biz.base.ui.LoadingDialog;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.biz.base.ui.OverlayView;
import cn.brivovia.gamemanager.biz.base.ui.ReportActionListener;
import cn.brivovia.gamemanager.biz.base.ui.ReportDialog;
import cn.brivovia.gamemanager.biz.directurl.DownloadTask;
import cn.brivovia.gamemanager.biz.favorite.FavoritePage;
import cn.brivovia.gamemanager.biz.interested.InterestedGamePage;
import cn.brivovia.gamemanager.biz.gamedetail.CalendarTabPage;
import cn.brivovia.gamemanager.biz.gamedetail.CategoryDetailPage;
import cn.brivovia.gamemanager.biz.gamedetail.ChannelTabPage;
import cn.brivovia.gamemanager.biz.gamedetail.CollectionPage;
import cn.brivovia.gamemanager.biz.gamedetail.ForumPage;
import cn.brivovia.gamemanager.biz.gamedetail.GameDetailPage2;
import cn.brivovia.gamemanager.biz.gamedetail.GiftPage;
import cn.brivovia.gamemanager.biz.gamedetail.JsonUnwrapPage;
import cn.brivovia.gamemanager.biz.gamedetail.MainPage;
import cn.brivovia.gamemanager.biz.gamedetail.RecommendDialog;
import cn.brivovia.gamemanager.biz.gamedetail.RemotePage;
import cn.brivovia.gamemanager.biz.gamedetail.SimpleJsonPage;
import cn.brivovia.gamemanager.biz.gamedetail.SpecialDownloadPage;
import cn.brivovia.gamemanager.biz.gamedetail.SpecialPage;
import cn.brivovia.gamemanager.biz.gamedetail.SpecialTabPage;
import cn.brivovia.gamemanager.biz.gamedetail.WebDialog;
import cn.brivovia.gamemanager.biz.quickdown.QuickDownloadManager;
import cn.brivovia.gamemanager.biz.search.SearchInputPage;
import cn.brivovia.gamemanager.biz.search.SearchWebPage;
import cn.brivovia.gamemanager.biz.settings2.SettingsPage;
import cn.brivovia.gamemanager.biz.slidingmenu.SlideShowPage;
import cn.brivovia.gamemanager.biz.slidingmenu.SlidingMenu;
import cn.brivovia.gamemanager.biz.slidingmenu.SlidingMenuController;
import cn.brivovia.gamemanager.biz.spacemanager.PacketManagerPage;
import cn.brivovia.gamemanager.biz.spacemanager.SpaceManagerPage;
import cn.brivovia.gamemanager.biz.spacemanager.SpaceManagerPkgsPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.debug.DeviceInfoPage;
import cn.brivovia.gamemanager.biz.debug.NotificationListPage;
import cn.brivovia.gamemanager.biz.debug.TestSettingsPage;
import cn.brivovia.gamemanager.biz.traffic.TrafficMonitorPage;
import cn.brivovia.gamemanager.biz.upgrade2.ApkUpgradeTask;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.biz.util.JsonPrefsUtil;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.biz.util.SystemUiHelper;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.AnimationsToastInfo;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.IndexSwitchData;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.net.api.Api;
import cn.brivovia.gamemanager.net.request.RequestFactory;
import cn.brivovia.gamemanager.system.service.UpgradeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the report dialog's buttons, the request-manager listener for
 * report submissions, and the message-pump listener for the types subscribed in registerEvents.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener, MessageListener {
    /**
     * Set true as the last step of initContent and false in cleanUp or when onCreate redirects to
     * the user guide. handleIntent reads it to build the status value it appends to
     * notification-click stats.
     */
    public static boolean mainReady = false;

    /**
     * True between the end of onResume and the end of onPause.
     */
    private static boolean resumed = false;

    /**
     * Returns the activity stored by onCreate. It is null before the first onCreate and again
     * after onDestroy.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Assigned in onCreate before the ready check, so it is set even when onCreate then finishes
     * and redirects to the user guide.
     */
    private static MainActivity instance;

    /**
     * Raw list of BaseWebPage in display order, with the bottom at index 0. After any showPage or
     * popPage, the last element is currentPage. Showing mainPage empties the list first, so
     * mainPage is then the only entry.
     */
    private LinkedList pageStack;

    /**
     * The page on top of pageStack that receives back-key handling and onShow/onReshow calls. It
     * is null until the first showPage.
     */
    BaseWebPage currentPage;

    private MainPage mainPage;

    private LoadingDialog loadingDialog;

    /**
     * One MessageBox reused by the upgrade, warning, delete-record, sign-conflict and exit
     * dialogs. Each of those methods resets the title, buttons, tag and listener, so the most
     * recent call decides what the box shows.
     */
    MessageBox dialog;

    private DownloadProgressDialog downloadDialog;

    MessagePump eventBus;

    BrivoViaClientApplication app;

    /**
     * Record whose APK should be installed once its old package is uninstalled. The
     * PACKAGE_UNINSTALLED case reads it and clears it.
     */
    DownloadRecord pendingInstallRecord;

    /**
     * Reasons selected in the report dialog, captured when the confirm button is clicked and later
     * sent by sendReport.
     */
    String reportContent;

    SlidingMenuController slidingMenuController;

    private OverlayView nightModeController;

    private ViewGroup container;

    /**
     * Set to false when initContent shows the startup RecommendDialog, and back to true when
     * RECOMMEND_PAGE_IS_CLOSE arrives.
     */
    boolean recommendClosed = true;

    private ReportDialog reportDialog;

    /**
     * Set in onResume and zeroed in onPause.
     */
    private long lastResumeMillis;

    /**
     * Set in onResume. onPause uses it to report the time spent in the foreground, then zeroes it,
     * so zero means that session is already reported.
     */
    private long sessionStartTime;

    /**
     * Set when an intent jumps to the my-games pages. The next NATIVE_DEFAULT_ACTION_STATE message
     * processed while the menu is not dispatching touches is swallowed without changing the menu,
     * and the flag is cleared.
     */
    private boolean skipNativeAction = false;

    /**
     * The stack is created here rather than in initContent because onStart, onResume, onPause,
     * onStop and onDestroy loop over it even when onCreate redirects to the user guide and
     * initContent never runs.
     */
    public MainActivity() {
        pageStack = new LinkedList();
    }

    /**
     * Decides between building the main UI now and leaving it to another flow. The application's
     * ready state selects the path, and the launch intent's flags and extras refine it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("MainActivity onCreate");
        SystemUiHelper.hideNavigationBar(getWindow().getDecorView());

        // The application object supplies the shared message pump, preferences, request manager
        // and URL mapping used throughout this activity.
        app = (BrivoViaClientApplication) getApplication();
        eventBus = app.getMessagePump();
        nightModeController = new OverlayView(this);
        app.onMainActivityCreate();
        instance = this;

        // Extra that asks for the my-games page to be opened on launch. It is also passed to
        // MainPage when content is built.
        boolean launchMyGamesPage = getIntent().getBooleanExtra("launchmygamespage", false);

        if (!app.isAppReady()) {
            // A my-games launch that does not come from the recent-apps list runs
            // UpgradeCheckTask2 and keeps this activity. Any other launch while not ready copies
            // the extras to UserGuideActivity and finishes this one.
            if (launchMyGamesPage && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                TaskExecutor.execute(new UpgradeCheckTask2(this, launchMyGamesPage));
            } else {
                mainReady = false;
                Intent intent = new Intent(this, UserGuideActivity.class);
                // Copies the extras so the guide activity receives the same request data this
                // launch carried.
                if (getIntent() != null) {
                    intent.putExtras(getIntent());
                }
                startActivity(intent);
                finish();
            }
        } else {
            // The application is ready, so the page UI is built right away.
            initContent(launchMyGamesPage);
        }
    }

    /**
     * Forwards onStart to every stacked page from bottom to top. Null entries are skipped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        for (int i = 0; i < pageStack.size(); i++) {
            BaseWebPage page = (BaseWebPage) pageStack.get(i);
            if (page != null) {
                page.onStart();
            }
        }
    }

    /**
     * Forwards onStop to every stacked page in the same bottom-to-top order as onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        for (int i = 0; i < pageStack.size(); i++) {
            BaseWebPage page = (BaseWebPage) pageStack.get(i);
            if (page != null) {
                page.onStop();
            }
        }
    }

    /**
     * Releases each stacked page, then clears the static instance so getInstance stops returning
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < pageStack.size(); i++) {
            BaseWebPage page = (BaseWebPage) pageStack.get(i);
            if (page != null) {
                page.release();
            }
        }
        instance = null;
    }


    /**
     * Subscribes this activity's onMessage to each listed message type. It is called only from
     * initContent, and cleanUp later removes all of these registrations at once with
     * removeAllListeners.
     */
    private void registerEvents() {
        eventBus.addListener(MessageType.INSTALL_APP, this);
        eventBus.addListener(MessageType.LAUNCH_APP, this);
        eventBus.addListener(MessageType.UNINSTALL_APP, this);
        eventBus.addListener(MessageType.SWITCH_PAGE, this);
        eventBus.addListener(MessageType.SWITCH_INDEX, this);
        eventBus.addListener(MessageType.POP_PAGE, this);
        eventBus.addListener(MessageType.FORCE_UPGRADE_APP, this);
        eventBus.addListener(MessageType.PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD, this);
        eventBus.addListener(MessageType.SHOW_REPORT_DIALOG, this);
        eventBus.addListener(MessageType.PACKAGE_UNINSTALLED, this);
        eventBus.addListener(MessageType.USE_SYSTEM_INSTALLER_IN_ACTIVITY, this);
        eventBus.addListener(MessageType.CHANGED_SLIDING_MENU_CAN_PAUSE, this);
        eventBus.addListener(MessageType.TOGGLE_SLIDING_MENU, this);
        eventBus.addListener(MessageType.SLIDING_MENU_CHECK_UPGRADE_TIME, this);
        eventBus.addListener(MessageType.SLIDING_MENU_REBOUND, this);
        eventBus.addListener(MessageType.SLIDING_MENU_IS_CLOSED, this);
        eventBus.addListener(MessageType.NATIVE_DEFAULT_ACTION_STATE, this);
        eventBus.addListener(MessageType.MAIN_PAGE_SWITCH, this);
        eventBus.addListener(MessageType.EXIT, this);
        eventBus.addListener(MessageType.EXTERNAL_SWITCH_PAGE, this);
        eventBus.addListener(MessageType.CHECK_SDCARD_SIZE, this);
        eventBus.addListener(MessageType.SHOW_UPGRADE_MESSAGE_BOX, this);
        eventBus.addListener(MessageType.RECOMMEND_PAGE_IS_CLOSE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.addListener(MessageType.SHOW_VERSION_INFO_MESSAGE_BOX, this);
        eventBus.addListener(MessageType.OPEN_ASSISTANT_PAGE, this);
        eventBus.addListener(MessageType.HAS_NEW_VERSION, this);
        eventBus.addListener(MessageType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE, this);
        eventBus.addListener(MessageType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL, this);
        eventBus.addListener(MessageType.SHOW_ANIMATIONS_TOAST, this);
        eventBus.addListener(MessageType.QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT, this);
        eventBus.addListener(MessageType.SHOW_ACCOUNT_TOAST, this);
        eventBus.addListener(MessageType.ACCOUNT_STATUS_CHANGE, this);
    }

    /**
     * Builds the main UI. The order matters. The container must exist before showPage adds views
     * to it. Listeners must be registered before handleIntent sends SWITCH_PAGE and similar
     * messages. The sliding menu must exist before showPage calls updateSlidingMenuState.
     */
    void initContent(boolean launchMyGamesPage) {
        setContentView(R.layout.main);
        container = (ViewGroup) findViewById(R.id.container);

        registerEvents();

        // Cookie setup failures are logged and do not stop the UI from being built.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception e) {
            Logger.exception(e);
        }

        initSlidingMenu();

        // Because showPage empties the stack when given mainPage, this page becomes the stack's
        // base.
        mainPage = new MainPage(this, launchMyGamesPage);
        showPage(mainPage);

        // A non-empty stored recommend list puts a RecommendDialog over the main page. A missing
        // preference defaults to the empty string and shows nothing.
        String recommendList = app.getPreferences().getString("recommend_jsonarray_data", "");
        Logger.debug("recommendList>>" + recommendList);
        if (recommendList != null && !"".equals(recommendList)) {
            RecommendDialog rd = new RecommendDialog(this);
            showPage(rd);
            recommendClosed = false;
        }

        // The new-version check is queued to run 5000 ms later.
        TaskExecutor.executeDelayed(5000L, new CheckNewVersionTask(this));

        // The intent is handled only after mainPage is current, so the jump requests can compare
        // currentPage with mainPage.
        handleIntent(getIntent());

        // Records the time the client was opened. commit writes synchronously. onNewIntent stores
        // the same key.
        app.getPreferences().edit().putLong("pref_last_open_client", System.currentTimeMillis()).commit();
        // Set last, so handleIntent above still sees the value from before this launch finished.
        mainReady = true;
    }

    /**
     * Creates the controller and its menu. The closed-state listener gets both this activity and
     * the menu.
     */
    private void initSlidingMenu() {
        slidingMenuController = new SlidingMenuController();
        SlidingMenu menu = slidingMenuController.createMenu(this);
        menu.setOnClosedListener(new SlidingMenuStateListener(this, menu));
    }

    /**
     * Reads the night-mode preference on every resume, defaulting to off, so a change made while
     * paused takes effect when the user comes back.
     */
    private void applyNightMode() {
        boolean isNightMode = app.getPreferences().getBoolean("pref_night_model", false);
        if (isNightMode) {
            nightModeController.show();
        } else {
            nightModeController.hide();
        }
    }

    /**
     * Always hides the overlay on pause, whatever the preference says. onResume shows it again if
     * night mode is still on.
     */
    private void applyDayMode() {
        nightModeController.hide();
    }

    /**
     * Resumes pages bottom to top, reapplies night mode, restarts cookie syncing, and stamps both
     * timers used by onPause.
     */
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < pageStack.size(); i++) {
            BaseWebPage page = (BaseWebPage) pageStack.get(i);
            if (page != null) {
                page.onResume();
            }
        }

        applyNightMode();

        // Paired with stopSync in onPause, so cookies are synced only while the activity is in the
        // foreground.
        CookieSyncManager.createInstance(this).startSync();

        lastResumeMillis = System.currentTimeMillis();

        sessionStartTime = System.currentTimeMillis();


        resumed = true;
    }

    /**
     * Mirrors onResume, then reports session time, runs cleanUp when finishing, and detaches from
     * the request manager.
     */
    protected void onPause() {
        super.onPause();

        for (int i = 0; i < pageStack.size(); i++) {
            BaseWebPage page = (BaseWebPage) pageStack.get(i);
            if (page != null) {
                page.onPause();
            }
        }

        applyDayMode();

        if (lastResumeMillis > 0) {
            lastResumeMillis = 0;
        }

        // report the network state and the seconds spent since onResume
        if (sessionStartTime > 0) {
            // For example, pausing 95,500 ms after resume sends "network`<type>`<subtype>`95",
            // because the integer division drops the fraction.
            NetworkState ns = NetworkStateHelper.getNetworkState();
            StatReporter.getInstance().countStat("network`" + ns.getTypeName() + "`" + ns.getSubTypeName() + "`" + ((System.currentTimeMillis() - sessionStartTime) / 1000));
            // Zeroed so the same session is not reported twice.
            sessionStartTime = 0;
        }


        // Runs only when the activity is really finishing, not on an ordinary pause.
        if (this.isFinishing()) {
            cleanUp();
        }

        // Detached on every pause. sendReport passes this activity as the listener each time it
        // submits a request.
        app.getRequestManager().removeRequestListener(this);

        CookieSyncManager.createInstance(this).stopSync();
        resumed = false;

    }


    /**
     * Sends MAIN_ACTIVITY_FINISHED before removing this activity's listeners, resets the
     * application state and clears mainReady. It then empties the window's root view and the
     * container.
     */
    private void cleanUp() {
        eventBus.sendMessage(MessageType.MAIN_ACTIVITY_FINISHED, Integer.valueOf(3));
        app.resetState();
        mainReady = false;
        eventBus.removeAllListeners(this);
        ((ViewGroup) getWindow().getDecorView().getRootView()).removeAllViews();
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Reuses the same request handling for an intent delivered to the running activity and
     * refreshes the last-open timestamp. getIntent still returns the original launch intent,
     * because setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        app.getPreferences().edit().putLong("pref_last_open_client", System.currentTimeMillis()).commit();
    }

    /**
     * Carries out the one-shot action named by the "request" extra. Intents relaunched from the
     * recent-apps list are skipped entirely, so an old request is not replayed.
     */
    private void handleIntent(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            String request = intent.getStringExtra("request");
            if (request != null) {
                if ("request_gsf_detail".equals(request)) {
                    // Builds a local detail-page URL from the HTML directory and a fixed gid. The
                    // app's URL mapping then runs, and may replace it, before the SWITCH_PAGE
                    // message is sent.
                    String localUrl = "file://" + app.getHtmlDir() + "/cdetaillink/sipgamedetail.html?gid=" + 504484;
                    localUrl = app.getUrlMapping().lookup(localUrl);
                    eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(
                            PageId.PAGE_ID_GAME_DETAIL, localUrl), 3);
                    StatReporter.getInstance().countStat("detail_game`ggkjdhk`504484`");
                } else if ("request_install_apk".equals(request)) {
                    // The download record is forwarded to the foreground messenger as a parcelable
                    // with message code 20007.
                    DownloadRecord record = intent.getParcelableExtra("downloadRecord");
                    app.getForegroundMessenger().sendParcelable(20007, record);
                } else if ("request_jump_to_my_games_page".equals(request)) {
                    // Makes the next native-default-action message be ignored, so it does not undo
                    // the menu state this jump sets up.
                    skipNativeAction = true;
                    if (slidingMenuController != null) {
                        slidingMenuController.closeMenuIfShowing();
                    }
                    Logger.debug(currentPage + "`mMainPage" + mainPage);
                    // The my-games jump always starts from the main page. Calling
                    // showPage(mainPage) also empties the rest of the stack.
                    if (currentPage != mainPage) {
                        showPage(mainPage);
                    }
                    eventBus.sendMessageArg1(MessageType.JUMP_TO_MY_GAMES_ALL_GAMES_PAGE, null, 3);
                    StatReporter.getInstance().countStat("btn_mygame`sjzm``");
                } else if ("request_jump_to_my_games_download_page".equals(request)) {
                    skipNativeAction = true;
                    if (slidingMenuController != null) {
                        slidingMenuController.closeMenuIfShowing();
                    }
                    Logger.debug(currentPage + "`mMainPage" + mainPage);
                    if (currentPage != mainPage) {
                        showPage(mainPage);
                    }
                    eventBus.sendMessageArg1(MessageType.JUMP_TO_MY_GAMES_DOWNLOAD_GAMES_PAGE, null, 3);
                } else if ("request_show_dialog".equals(request)) {
                    // -1 is the default when no dialog_id extra is present, and then no dialog is
                    // shown.
                    int dialog_id = intent.getIntExtra("dialog_id", -1);
                    if (dialog_id != -1) {
                        Bundle extra_bundle = intent.getBundleExtra("extra_bundle");
                        PageNavigator.showMessageBoxDialog(dialog_id, extra_bundle);
                    }
                } else if ("request_jump_to_page".equals(request)) {
                    if (slidingMenuController != null) {
                        slidingMenuController.closeMenuIfShowing();
                    }
                    // A quick-download jump keeps the current page. Any other jump first returns
                    // to the main page.
                    if (!intent.getBooleanExtra("for_quick_download", false) && currentPage != mainPage) {
                        showPage(mainPage);
                    }
                    PageId pageId;
                    int index = intent.getIntExtra("page_id", -1);
                    String pageType = intent.getStringExtra("page_type");
                    String pageParams = intent.getStringExtra("params");
                    // page_id is a PageId ordinal and takes priority over page_type. For example,
                    // index 0 selects PageId.values()[0].
                    if (index >= 0) {
                        pageId = PageId.values()[index];
                        Object params = null;
                        // show_in_main takes priority over url. If neither extra is present,
                        // params stays null, and onMessage then ignores the SWITCH_PAGE message.
                        if (intent.hasExtra("show_in_main")) {
                            boolean isShowInMain = intent.getBooleanExtra("show_in_main", false);
                            params = new MessagePair(pageId, isShowInMain);
                        } else if (intent.hasExtra("url")) {
                            String url = intent.getStringExtra("url");
                            params = new MessagePair(pageId, url);
                        }
                        eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, params, 3);
                    } else if (pageType != null) {
                        try {
                            JSONObject params = null;
                            if (pageParams != null) {
                                params = new JSONObject(pageParams);
                            }
                            BusinessUtil.switchToPage(pageType, params, null);
                        } catch (JSONException e) {
                            Logger.error("handle intent open page error :" + pageParams + " , " + e);
                        }
                    }
                } else if ("notifictions_jump_to_page".equals(request)) {
                    if (slidingMenuController != null) {
                        slidingMenuController.closeMenuIfShowing();
                    }
                    // Notification clicks: counts a click stat, measures how long the notification
                    // waited, then routes by notification type.
                    Integer mNotifictionType = intent.getIntExtra("notifications_type", 0);
                    String targetLocation = intent.getStringExtra("notifications_targert_location");
                    // mainStatus is 1 when the main UI is already built. Otherwise it is 2 if the
                    // last startup was today and 0 if not.
                    int mainStatus = mainReady ? 1 : 0;
                    if (!mainReady) {
                        boolean normal = JsonUtils.isToday(BusinessUtil.getLastStartUpTime());
                        mainStatus = normal ? 2 : 0;
                    }

                    int mNotificationsId = intent.getIntExtra("notifications_id", 0);
                    int alarmType = intent.getIntExtra("notification_alarm_type", -1);
                    long targetId = intent.getLongExtra("notification_target_type", -1);
                    int gameIdType = intent.getIntExtra("notification_gameId_type", -1);

                    // -1 means the notification was not an alarm, so the generic msg_click stat is
                    // sent. Alarm types 0 to 3 each send their own stat, and any other value sends
                    // none.
                    if(-1 != alarmType) {
                        switch(alarmType){
                            case 0:
                                StatReporter.getInstance().countStat("noti_click`yd_lbfh`" + targetId + "`" + mainStatus);
                                break;
                            case 1:
                                StatReporter.getInstance().countStat("noti_click`gz_kc`" + targetId + "`" + mainStatus);
                                break;
                            case 2:
                                StatReporter.getInstance().countStat("noti_click`gz_lbfh`" + targetId + "`" + mainStatus);
                                break;
                            case 3:
                                StatReporter.getInstance().countStat("noti_click`gz_azb`" + gameIdType + "`" + mainStatus);
                                break;
                        }

                    }else {
                        StatReporter.getInstance().countStat("msg_click`" + mNotificationsId + "`" + mNotifictionType + "`" + mainStatus);
                        Logger.debug("msg_click`" + mNotificationsId + "`" + mNotifictionType + "`" + mainStatus);
                    }

                    // Looks up the notification's posting time, first in the network-push store
                    // (prefix "1_") and then in the normal store (prefix "0_"). For example, a
                    // stored time 45,000 ms before now gives "1_45". The matched key is removed,
                    // so a second click is not timed again.
                    String networkStayTime = "";

                    JSONObject networkIdsObject = JsonPrefsUtil.getJsonPrefs("notifications_push_network_ids");
                    if (null != networkIdsObject && networkIdsObject.length() > 0 && networkIdsObject.has("" + mNotificationsId)) {
                        try {
                            long startTime = networkIdsObject.getLong("" + mNotificationsId);
                            networkStayTime = "1_" + ((System.currentTimeMillis() - startTime) / 1000);
                            JsonPrefsUtil.removeJsonPrefKey("" + mNotificationsId, "notifications_push_network_ids");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The normal store is checked only when the network store had no entry for
                    // this id.
                    if ("".equals(networkStayTime)) {
                        JSONObject normalIdsObject = JsonPrefsUtil.getJsonPrefs("notifications_push_normal_ids");
                        if (null != normalIdsObject && normalIdsObject.length() > 0 && normalIdsObject.has("" + mNotificationsId)) {
                            try {
                                long startTime = normalIdsObject.getLong("" + mNotificationsId);
                                networkStayTime = "0_" + ((System.currentTimeMillis() - startTime) / 1000);
                                JsonPrefsUtil.removeJsonPrefKey("" + mNotificationsId, "notifications_push_normal_ids");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The message-to-notification id mapping is removed whichever store matched.
                    JsonPrefsUtil.removeJsonPrefKey("" + mNotificationsId, "notifications_msgid_mate_notifyid");

                    // Type 1 stores the notification id and an upgrade flag and then signals the
                    // main page. Type 2 enables the new-version check. Any other type navigates to
                    // targetLocation.
                    switch (mNotifictionType) {
                        case 1:
                            if (currentPage != mainPage) {
                                showPage(mainPage);
                            }
                            SharedPreferences.Editor editor = app.getPreferences().edit();
                            // Each put is committed separately, so both values are written before
                            // the message below is sent.
                            editor.putInt("pref_key_from_notifictions_id", mNotificationsId).commit();

                            editor.putBoolean("pref_key_from_notifictions_upgrade", true).commit();
                            eventBus.sendMessageArg1(MessageType.NOTIFICATIONS_TO_SHOW_TYPE_1, Boolean.valueOf(true), 3);
                            break;
                        case 2:
                            if (currentPage != mainPage) {
                                showPage(mainPage);
                            }
                            TaskExecutor.execute(new NewVersionCheckEnabler(this));
                            eventBus.sendMessageArg1(MessageType.NOTIFICATIONS_TO_SHOW_TYPE_2, null, 3);
                            break;
                        default:
                            if (targetLocation != null && targetLocation.length() > 0) {
                                if (targetLocation.startsWith("http://")) {
                                    TaskExecutor.execute(new SwitchPageByUrlTask(this, targetLocation));
                                } else {
                                    if (!targetLocation.startsWith("/")) {
                                        targetLocation = "/" + targetLocation;
                                    }
                                    String locationUrl = PageNavigator.getHtmlRootUrl(this)
                                            + targetLocation;
                                    locationUrl = app.getUrlMapping().lookup(locationUrl);
                                    TaskExecutor.execute(new NotificationSwitchTask(this,
                                            mNotificationsId, locationUrl, alarmType));
                                }
                            }
                            break;
                    }

                }

                // The request extra is removed so the same intent object does not run its action
                // twice.
                intent.removeExtra("request");
            }
        }
    }

    /**
     * Creates a new page for pageId, pushes it with showPage and then passes params to the new
     * current page's onShow. The special, category, search-input and search-result pages also
     * record their class name as the "from" page.
     */
    private void openPage(PageId pageId, Object params) {
        switch (pageId) {
            case PAGE_ID_GAME_DETAIL:
                GameDetailPage2 detail = new GameDetailPage2(this);
                showPage(detail);
                break;
            case PAGE_ID_SPECIAL:
                SpecialPage specialPage = new SpecialPage(this);
                showPage(specialPage);
                app.saveFromPage(SpecialPage.class.getName());
                break;
            case PAGE_ID_FORUM:
                ForumPage forumPage = new ForumPage(this);
                showPage(forumPage);
                break;
            case PAGE_ID_SLIDE_SHOW:
                SlideShowPage slideshowPage = new SlideShowPage(this);
                showPage(slideshowPage);
                break;
            case PAGE_ID_FAVORITE:
                FavoritePage favoritePage = new FavoritePage(this);
                showPage(favoritePage);
                break;
            case PAGE_ID_NETWORK_MONITOR:
                TrafficMonitorPage monitorPage = new TrafficMonitorPage(this);
                showPage(monitorPage);
                break;
            case PAGE_ID_FEEDBACK:
                FeedbackPage feedbackPage = new FeedbackPage(this);
                showPage(feedbackPage);
                break;
            case PAGE_ID_ABOUT:
                AboutPage aboutPage = new AboutPage(this);
                showPage(aboutPage);
                break;
            case PAGE_ID_CATEGORY_DETAIL:
                CategoryDetailPage categoryDetailPage = new CategoryDetailPage(this);
                showPage(categoryDetailPage);
                app.saveFromPage(CategoryDetailPage.class.getName());
                break;
            case PAGE_ID_SEARCH_VIEW:
                SearchInputPage searchInputPage = new SearchInputPage(this);
                showPage(searchInputPage);
                app.saveFromPage(SearchInputPage.class.getName());
                break;
            case PAGE_ID_MORE_PKGS:
                SpaceManagerPkgsPage morePkgsPage = new SpaceManagerPkgsPage(this);
                showPage(morePkgsPage);
                break;
            case PAGE_ID_GAME_CHANNEL:
                ChannelTabPage channelTabPage = new ChannelTabPage(this);
                showPage(channelTabPage);
                break;
            case PAGE_ID_SETTINGS_PAGE:
                SettingsPage settingsPage = new SettingsPage(this);
                showPage(settingsPage);
                break;
            case PAGE_ID_SEARCH_RESULT:
                SearchWebPage searchWebPage = new SearchWebPage(this);
                showPage(searchWebPage);
                app.saveFromPage(SearchWebPage.class.getName());
                break;
            // The test and debug pages open only when debug logging is enabled.
            case PAGE_ID_TEST:
                if (Logger.isDebugEnabled()) {
                    TestSettingsPage testSettingsPage = new TestSettingsPage(this);
                    showPage(testSettingsPage);
                }
                break;
            case PAGE_ID_TEST_LISTVIEW:
                if (Logger.isDebugEnabled()) {
                    NotificationListPage notificationListPage = new NotificationListPage(this);
                    showPage(notificationListPage);
                }
                break;
            case PAGE_ID_TEST_LISTVIEW_INFO:
                if (Logger.isDebugEnabled()) {
                    DeviceInfoPage deviceInfoPage = new DeviceInfoPage(this);
                    showPage(deviceInfoPage);
                }
                break;
            case PAGE_ID_KEYWORDS_DETAIL:
                CollectionPage collectionPage = new CollectionPage(this);
                showPage(collectionPage);
                break;
            case PAGE_ID_SPECIAL_INNER:
                SpecialTabPage specialTabPage = new SpecialTabPage(this);
                showPage(specialTabPage);
                break;
            case PAGE_ID_DATAPACKET:
                PacketManagerPage packetManagerPage = new PacketManagerPage(this);
                showPage(packetManagerPage);
                break;
            case PAGE_ID_SPECIAL_DOWNLOAD:
                SpecialDownloadPage downloadPage = new SpecialDownloadPage(this);
                showPage(downloadPage);
                break;
            case PAGE_ID_SPACE_MANAGER:
                SpaceManagerPage spaceManager = new SpaceManagerPage(this);
                showPage(spaceManager);
                break;
            case PAGE_ID_WEB_DIALOG_PAGE:
                // The WEB_DIALOG page expects params to be a HashMap of arguments for WebDialog.
                HashMap args = (HashMap) params;
                WebDialog webDialog = new WebDialog(this, args);
                showPage(webDialog);
                break;
            case PAGE_ID_GAME_CALENDAR_PAGE:
                CalendarTabPage calendarTabPage = new CalendarTabPage(this);
                showPage(calendarTabPage);
                break;
            case PAGE_ID_MY_INSTERESTED_GAME:
                InterestedGamePage interestedGamePage = new InterestedGamePage(this);
                showPage(interestedGamePage);
                break;
            case PAGE_ID_RECOMMEND:
                RecommendDialog recommendPage = new RecommendDialog(this);
                showPage(recommendPage);
                break;
            case PAGE_ID_REMOTE:
                RemotePage remotePage = new RemotePage(this);
                showPage(remotePage);
                break;
            case PAGE_ID_GIFT:
                GiftPage giftPage = new GiftPage(this);
                showPage(giftPage);
                break;
            case PAGE_ID_FULLSCREEN_REMOTE:
                SimpleJsonPage simpleJsonPage = new SimpleJsonPage(this);
                showPage(simpleJsonPage);
                break;
            case PAGE_ID_FULLSCREEN_COMMON:
                JsonUnwrapPage jsonUnwrapPage = new JsonUnwrapPage(this);
                showPage(jsonUnwrapPage);
                break;
            case PAGE_ID_ACCOUNT_MANAGER:
                ManagerPage accountManagerPage = new ManagerPage(this);
                showPage(accountManagerPage);
                break;
            case PAGE_ID_ACCOUNT_UCID_CHANGE_PASSWORD:
                ChangePasswordPage changePasswordPage = new ChangePasswordPage(this);
                showPage(changePasswordPage);
                break;
            case PAGE_ID_ACCOUNT_SMSCODE_LOGIN:
                SmsCodeLoginPage smsCodeLoginPage = new SmsCodeLoginPage(this);
                showPage(smsCodeLoginPage);
                break;
            case PAGE_ID_ACCOUNT_SMSCODE_SEND:
                SmsCodeSendPage smsCodeSendPage = new SmsCodeSendPage(this);
                showPage(smsCodeSendPage);
                break;
            case PAGE_ID_ACCOUNT_TICKET_LOGIN:
                TicketLoginPage ticketLoginPage = new TicketLoginPage(this);
                showPage(ticketLoginPage);
                break;
            case PAGE_ID_ACCOUNT_UCID_LOGIN:
                UcidLoginPage ucidLoginPage = new UcidLoginPage(this);
                showPage(ucidLoginPage);
                break;
            case PAGE_ID_ACCOUNT_UCID_REGISTER:
                RegisterPage registerPage = new RegisterPage(this);
                showPage(registerPage);
                break;
            case PAGE_ID_ACCOUNT_UCID_REGISTERSUCC:
                RegisterSuccessPage registerSuccessPage = new RegisterSuccessPage(this);
                showPage(registerSuccessPage);
                break;
            case PAGE_ID_ACCOUNT_UCID_FORGETPASSWORD:
                WebBrowserPage webBrowserPage = new WebBrowserPage(this);
                showPage(webBrowserPage);
                break;
            case PAGE_ID_ACCOUNT_LICENCE:
                LicencePage licencePage = new LicencePage(this);
                showPage(licencePage);
                break;
            case PAGE_ID_ACCOUNT_SMSCODE_LOGIN_DIALOG:
                SmsLoginDialog smsLoginDialog = new SmsLoginDialog(this);
                showPage(smsLoginDialog);
                break;
            case PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG:
                SmsCodeSendDialog smsCodeSendDialog = new SmsCodeSendDialog(this);
                showPage(smsCodeSendDialog);
                break;
            case PAGE_ID_ACCOUNT_TICKET_LOGIN_DIALOG:
                TicketLoginDialog ticketLoginDialog = new TicketLoginDialog(this);
                showPage(ticketLoginDialog);
                break;
            case PAGE_ID_ACCOUNT_UCID_LOGIN_DIALOG:
                UcidLoginDialog ucidLoginDialog = new UcidLoginDialog(this);
                showPage(ucidLoginDialog);
                break;
            case PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG:
                UcidRegisterDialog ucidRegisterDialog = new UcidRegisterDialog(this);
                showPage(ucidRegisterDialog);
                break;
            case PAGE_ID_ACCOUNT_UCID_REGISTERSUCC_DIALOG:
                UcidRegisterSuccDialog ucidRegisterSuccDialog = new UcidRegisterSuccDialog(this);
                showPage(ucidRegisterSuccDialog);
                break;
            default:
                break;
        }
        // onShow runs after showPage has added and shown the page's view, so the page receives its
        // params when already attached.
        currentPage.onShow(params);
    }


    /**
     * Pushes a page. A TYPE_NORMAL page hides the previous page and replaces the container's
     * views. A dialog-type page is added on top, and the page beneath stays visible. If flag bit 1
     * is set and the new page has the same class as the current one, the old stack entry is
     * replaced. For example, [Main, Detail] plus a flagged Detail gives [Main, Detail'].
     */
    private void showPage(BaseWebPage page) {
        PageType pageType = page.getPageType();
        if (this.currentPage != null) {
            if (pageType == PageType.TYPE_NORMAL) {
                this.currentPage.getRootView().setVisibility(View.GONE);
            }
            // The previous page is paused and loses focus whether it is covered or only overlaid.
            this.currentPage.onPause2();
            this.currentPage.getRootView().clearFocus();
            if ((page.getFlags() & 1) != 0) {
                if (page.getClass() == this.currentPage.getClass()) {
                    pageStack.removeLast();
                }
            }
        }
        // Showing mainPage always resets the stack to hold just mainPage.
        if (page == mainPage) {
            pageStack.clear();
        }
        this.currentPage = page;
        this.currentPage.getRootView().setVisibility(View.VISIBLE);
        pageStack.addLast(this.currentPage);
        // populate the new page's views.
        if (container.getChildCount() > 0 && pageType == PageType.TYPE_NORMAL) {
            container.removeAllViews();
        }
        // For normal pages the container now holds only this view, which is why popPage can remove
        // a normal page with removeViewAt(0).
        container.addView(this.currentPage.getRootView());
        this.currentPage.getRootView().requestFocus();
        // The menu's enabled state depends on the new top page.
        updateSlidingMenuState(this.currentPage.getClass());
    }

    /**
     * Removes every LoginPageBase from anywhere in the stack, hiding each one, and then reshows
     * whatever page is left on top. At least one non-login page must remain, or getLast throws
     * NoSuchElementException.
     */
    private void popToMainPage(Object extraData) {
        Iterator<BaseWebPage> iterator = pageStack.iterator();
        while (iterator.hasNext()) {
            BaseWebPage page = iterator.next();
            if (page instanceof LoginPageBase) {
                iterator.remove();
                page.onHide();
                page.getRootView().clearFocus();
                page.getRootView().setVisibility(View.GONE);
            }
        }

        currentPage = (BaseWebPage) pageStack.getLast();
        // The remaining top page's view is added only when it is not already the container's first
        // child.
        if ((container.getChildCount() > 0) && (!container.getChildAt(0).equals(currentPage.getRootView()))) {
            container.addView(currentPage.getRootView());
        }

        currentPage.getRootView().setVisibility(View.VISIBLE);
        currentPage.onReshow(extraData);
        currentPage.getRootView().requestFocus();
        updateSlidingMenuState(currentPage.getClass());
    }

    /**
     * Pops the top page and reshows the one below with extraData. With a single page left, usually
     * mainPage, this does nothing.
     */
    private void popPage(Object extraData) {
        if (pageStack.size() > 1) {
            BaseWebPage removedPage = (BaseWebPage) pageStack.removeLast();
            removedPage.getRootView().clearFocus();
            removedPage.getRootView().setVisibility(View.GONE);

            currentPage = (BaseWebPage) pageStack.getLast();

            // Dialog views are appended above the page beneath, so a popped dialog is the
            // container's last child.
            if (removedPage.getPageType() == PageType.TYPE_DIALOG) {
                container.removeViewAt(container.getChildCount() - 1);
            } else {
                container.removeViewAt(0);
                // A normal page was popped and the page now on top is a dialog. The container is
                // then rebuilt from the stack: the page under the trailing run of dialogs goes in
                // first, followed by each dialog in order.
                if (currentPage.getPageType() == PageType.TYPE_DIALOG) {
                    List<BaseWebPage> lastDialogPages = new ArrayList<BaseWebPage>();
                    int firstFlowPosition = -1;
                    int centerFlowCount = 0;
                    // A normal page after a dialog run resets the run, so only the last run
                    // survives. For example, [Main, Detail, D1, D2] gives firstFlowPosition 2 and
                    // re-adds Detail, D1 and D2.
                    for (BaseWebPage page : (LinkedList<BaseWebPage>) pageStack) {
                        if (page.getPageType() == PageType.TYPE_DIALOG) {
                            Logger.debug("PageStack center flow view : "
                                    + page.getClass().getName());
                            if (centerFlowCount == 0) {
                                firstFlowPosition = pageStack.indexOf(page);
                            }
                            ++centerFlowCount;
                            lastDialogPages.add(page);
                        } else if (firstFlowPosition != -1) {
                            lastDialogPages.clear();
                            centerFlowCount = 0;
                            firstFlowPosition = -1;
                        }
                    }
                    // re-add the page below the trailing dialog pages, then the dialogs themselves
                    if (firstFlowPosition != -1 && firstFlowPosition - 1 >= 0) {
                        BaseWebPage page = (BaseWebPage) pageStack.get(firstFlowPosition - 1);
                        container.addView(page.getRootView());
                    }
                    for (BaseWebPage page : lastDialogPages) {
                        container.addView(page.getRootView());
                    }
                } else {
                    // The page beneath is normal, so only its own view is put back.
                    container.addView(currentPage.getRootView());
                }
            }

            // onHide runs after the popped page's view is detached, and then the new top page is
            // reshown with extraData and given focus.
            removedPage.onHide();
            currentPage.getRootView().setVisibility(View.VISIBLE);
            currentPage.onReshow(extraData);
            currentPage.getRootView().requestFocus();
            updateSlidingMenuState(currentPage.getClass());
        }
    }

    /**
     * Always consumes the back key. The current page handles it first. If it declines, a non-main
     * page is popped, an open menu on the main page is closed, and otherwise the exit dialog is
     * shown. With no current page the key is still consumed and nothing happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage != null && !currentPage.onBackPressed()) {
                if (currentPage != mainPage) {
                    popPage(null);
                } else if (slidingMenuController != null && slidingMenuController.isMenuShown()) {
                    slidingMenuController.toggleMenu();
                } else {
                    showExitDialog();
                }
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Always consumes the menu key. On the main page it sends TOGGLE_SLIDING_MENU with the main
     * page's initDependencies result as the Boolean payload.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (currentPage == mainPage && mainPage != null) {
                eventBus.sendMessageArg1(MessageType.TOGGLE_SLIDING_MENU, mainPage.initDependencies(), 3);
            }
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Handles every message type registered in registerEvents and dispatches each to navigation,
     * install, dialog or sliding-menu code.
     */
    @Override
    public void onMessage(PooledMessage message) {
        switch (message.type) {
            case SWITCH_PAGE:
                if (message.obj != null) {
                    MessagePair mp = (MessagePair) message.obj;
                    PageId pageId = null;
                    try {
                        pageId = (PageId) mp.first;
                        // A Boolean second value is the show_in_main flag: false opens the sliding
                        // menu before the page opens. Any other second value is passed to openPage
                        // as the page's params.
                        if (mp.second instanceof Boolean) {
                            boolean isShowInMain = mp.second == null ? false : (Boolean) mp.second;
                            if (!isShowInMain) {
                                slidingMenuController.openMenu();
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    openPage(pageId, mp.second);
                }
                break;
            // Selects the requested main-page tab only when it differs from the current tab, then
            // returns to the main page if another page is on top.
            case SWITCH_INDEX:
                if (message.obj != null) {
                    IndexSwitchData data = (IndexSwitchData) message.obj;
                    int currentTabId = mainPage.getSelectedTabId();
                    int targetTabId = mainPage.getTabId(String.valueOf(data.key));
                    if (targetTabId != currentTabId) {
                        mainPage.selectTab(String.valueOf(data.key), (Integer) data.index);
                    }
                    if (currentPage != mainPage) {
                        showPage(mainPage);
                    }
                }
                break;
            case POP_PAGE:
                // A WebDialog receives the message object as its confirm data and is popped
                // without reshow data. Login pages are all removed together. Any other page is
                // popped and the object goes to the page below as its reshow data.
                if (currentPage instanceof WebDialog) {
                    WebDialog dialog = (WebDialog) currentPage;
                    dialog.setConfirmData(message.obj);
                    popPage(null);
                } else if (currentPage instanceof LoginPageBase) {
                    popToMainPage(null);
                } else {
                    popPage(message.obj);
                }
                break;
            case LAUNCH_APP:
                String packageName = (String) message.obj;
                Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(packageName);

                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, and a toast is shown instead.
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(launchIntent);
                } else {
                    app.showAnimationsToast("启动应用失败!", null, 0, 0);
                }
                break;
            case UNINSTALL_APP:
                uninstallApp((String) message.obj);
                break;
            case MORE_PKGS:
                openPage(PageId.PAGE_ID_MORE_PKGS, message.obj);
                break;
            case PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD: {
                confirmDeleteRecord((DownloadRecord) message.obj);
                break;
            }
            case SHOW_REPORT_DIALOG: {
                showReportDialog((JSONObject) message.obj);
                break;
            }
            case PACKAGE_UNINSTALLED: {
                // The pending record is installed only if the uninstalled package matches and its
                // APK file still exists. Any uninstall event clears the pending record, whether or
                // not it matched.
                if (pendingInstallRecord != null) {
                    InstalledGameInfo info = (InstalledGameInfo) message.obj;
                    if (info.packageName.equals(pendingInstallRecord.packageName)) {
                        if (NativeUtil.fileExists(pendingInstallRecord.extraInfo)) {
                            installApk(pendingInstallRecord);
                        }
                    }
                    pendingInstallRecord = null;
                }
                break;
            }
            case USE_SYSTEM_INSTALLER_IN_ACTIVITY: {
                // The bundle must carry the download_record parcelable and the two signature
                // flags.
                Bundle bundle = (Bundle) message.obj;
                checkAndInstall(
                        (DownloadRecord) bundle.getParcelable("download_record"),
                        bundle.getBoolean("should_check_sign"),
                        bundle.getBoolean("is_sign_matched"));
                break;
            }
            case CHANGED_SLIDING_MENU_CAN_PAUSE:
                // first is whether the menu may be enabled and second forces the update. Unforced
                // messages apply directly. A forced message applies when the menu is hidden, or
                // when enabling. So a forced disable while the menu is shown changes nothing.
                MessagePair mp = (MessagePair) message.obj;
                boolean canPauseMenu = (Boolean) mp.first;
                boolean forceUpdate = (Boolean) mp.second;
                if (!forceUpdate) {
                    slidingMenuController.setMenuEnabled(canPauseMenu);
                } else {
                    if (!slidingMenuController.isMenuShown()) {
                        slidingMenuController.setMenuEnabled(canPauseMenu);
                    }
                    if (canPauseMenu) {
                        slidingMenuController.setMenuEnabled(canPauseMenu);
                    }
                }
                break;
            case TOGGLE_SLIDING_MENU:
                // true turns on all three enable flags before toggling. false only clears the
                // result flag. The stat is counted only if the menu ends up showing.
                Boolean enabled = (Boolean) message.obj;
                Logger.debug(enabled + "");
                if (enabled) {
                    slidingMenuController.setMenuEnabled(true);
                    slidingMenuController.setMenuNeedEnable(true);
                    slidingMenuController.setMenuEnableResult(true);
                } else {
                    slidingMenuController.setMenuEnableResult(false);
                }
                slidingMenuController.toggleMenu();
                boolean menuShowing = slidingMenuController.isMenuShowing();
                if (menuShowing) {
                    StatReporter.getInstance().countStat("tab_more```");
                }

                SlidingMenuAccountDecorator sd =
                        new SlidingMenuAccountDecorator(slidingMenuController.getSlidingMenu());
                // Refreshes the menu's account area: logged in shows success, a ready but
                // logged-out account shows un-login, and otherwise it shows un-initialized.
                if (AccountComponent.getInstance().isLoggedIn()) {
                    sd.showLoginSuccess();
                } else {
                    if (AccountComponent.getInstance().isAccountReady()) {
                        sd.showUnLogin();
                    } else {
                        sd.showUnInit();
                    }
                }
                break;
            case SLIDING_MENU_CHECK_UPGRADE_TIME:
                slidingMenuController.refreshUpdateStatus();
                break;
            case SLIDING_MENU_REBOUND:
                popPage(message.obj);
                break;
            case NATIVE_DEFAULT_ACTION_STATE:
                // Ignored while the menu is dispatching a touch. The skip flag consumes one
                // message, and the return leaves onMessage at once.
                if (!slidingMenuController.isDispatchingTouchEvent()) {
                    if (skipNativeAction) {
                        skipNativeAction = false;
                        return;
                    }
                    JSONObject obj = (JSONObject) message.obj;
                    try {
                        // Needs an "enabled" key. If it is missing, the exception is printed and
                        // the menu is left as it was.
                        Boolean enable = obj.getBoolean("enabled");
                        slidingMenuController.setMenuEnabled(enable);
                        if (enable) {
                            slidingMenuController.setAutoEnableNeeded(true);
                            slidingMenuController.setAddEventNeeded(true);
                        } else {
                            slidingMenuController.setLockNeeded(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case EXIT:
                showExitDialog();
                break;
            case MAIN_PAGE_SWITCH:
                boolean state = (Boolean) message.obj;
                slidingMenuController.setLockNeeded(state);
                break;
            case CHECK_SDCARD_SIZE:
                List<String> sdcardLists = (List<String>) message.obj;
                slidingMenuController.getSdcardInfo().update(sdcardLists);
                break;
            case SHOW_VERSION_INFO_MESSAGE_BOX: {
                MessagePair mp1 = (MessagePair) message.obj;
                showWarningDialog((String) mp1.first, (MessageBoxCallback) mp1.second);
                break;
            }
            case SHOW_UPGRADE_MESSAGE_BOX:
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) message.obj;
                    // An empty or null object shows nothing. The description, appUrl and force
                    // keys are all required, and a missing key prints the exception instead of
                    // showing a dialog.
                    if (null != jsonObject && jsonObject.length() > 0) {
                        showUpgradeDialog(jsonObject.getString("description"),
                                jsonObject.getString("appUrl"),
                                jsonObject.getBoolean("force"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RECOMMEND_PAGE_IS_CLOSE:
                recommendClosed = true;
                break;
            case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
                DownloadRecord downRecord = (DownloadRecord) message.obj;
                // The download popup is skipped while the quick-download manager has a
                // browser-pending task for the same game id.
                boolean enableOpenNewTask = !QuickDownloadManager
                        .isBrowserPending(downRecord.gameId);
                if (enableOpenNewTask) {
                    DownloadPopupWindow.show(this, downRecord);
                }
                break;
            case HAS_NEW_VERSION:
                if (slidingMenuController != null) {
                    slidingMenuController.refreshUpdateStatus();
                }
                break;
            case URL_DIRECTION_DOWNLOAD_FROM_REMOTE:
                // A null object becomes the empty string. The boolean marks a remote (true) or
                // local (false) direct download.
                DownloadTask.start(this, message.obj == null ? "" : message.obj.toString(), true);
                break;
            case URL_DIRECTION_DOWNLOAD_FROM_LOCAL:
                DownloadTask.start(this, message.obj == null ? "" : message.obj.toString(), false);
                break;
            case SHOW_ANIMATIONS_TOAST:
                AnimationsToastInfo toastInfo = (AnimationsToastInfo)message.obj;
                AnimationsToastHelper.showToast(toastInfo, this);
                break;
            case SHOW_ACCOUNT_TOAST:
                toastInfo = (AnimationsToastInfo) message.obj;
                AnimationToastHelper.showAnimatedToast(toastInfo, this);
                break;
            case QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT:
                QuickDownloadManager.getInstance().resolveGameInfo((JSONObject) message.obj);
                break;
            case ACCOUNT_STATUS_CHANGE:
                SlidingMenuAccountDecorator d =
                        new SlidingMenuAccountDecorator(slidingMenuController.getSlidingMenu());
                MessagePair pair = (MessagePair) message.obj;
                // Compares against LoginState constants by identity. A state not listed leaves the
                // menu decoration unchanged.
                if (pair.first == LoginState.INITING) {
                    d.showIniting();
                } else if (pair.first == LoginState.INITED) {
                    d.showInitSuccess();
                } else if (pair.first == LoginState.UNINITED) {
                    d.showUnInit();
                } else if (pair.first == LoginState.LOGINING) {
                    d.showLoggingIn();
                } else if (pair.first == LoginState.LOGINED) {
                    d.showLoginSuccess();
                } else if (pair.first == LoginState.UNLOGINED) {
                    d.showUnLogin();
                }
                break;
        }
    }

    /**
     * Opens the system uninstall prompt for the package through an ACTION_DELETE intent with a
     * "package:" URI.
     */
    void uninstallApp(String packageName) {
        Uri uri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        startActivity(intent);
    }

    /**
     * Does nothing if the downloaded file is missing. A package already installed shows a loading
     * dialog and hands the signature flags to UpgradeCheckTask. Otherwise the APK is installed
     * directly.
     */
    private void checkAndInstall(DownloadRecord downloadRecord, boolean shouldCheckSign,
                                 boolean isSignMatched) {
        InstalledGameInfo installedInfo = app.getInstalledGameManager().getInstalledGame(downloadRecord.packageName);
        if (NativeUtil.fileExists(downloadRecord.extraInfo)) {
            if (installedInfo != null) {
                showLoading("正在检查安装包,请稍候...");
                TaskExecutor.execute(new UpgradeCheckTask(this, isSignMatched,
                        shouldCheckSign, installedInfo, downloadRecord));
            } else {
                installApk(downloadRecord);
            }
        }
    }

    /**
     * extraInfo holds the APK's file path. The file URI and package-archive MIME type open the
     * system installer in a new task.
     */
    void installApk(DownloadRecord downRecord) {
        Uri uri = Uri.parse("file://" + downRecord.extraInfo);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Handles the report dialog's two buttons. The first resets the dialog and cancels through its
     * tag listener. The second needs a network connection and at least one selected reason before
     * it stores them in reportContent and confirms.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reportButton01:
                reportDialog.dismissAndReset();
                ((ReportActionListener) reportDialog.getReportTag()).onCancel();
                break;
            case R.id.reportButton02:
                NetworkState ns = NetworkStateHelper.getNetworkState();
                if (ns == NetworkState.UNAVAILABLE) {
                    app.showAnimationsToast("网络已断开,反馈提交失败", null, 0, 0);
                    return;
                }
                reportContent = reportDialog.getSelectedReasons();
                if ("".equals(reportContent)) {
                    app.showAnimationsToast("请选择举报内容!", null, 0, 0);
                    return;
                }
                ((ReportActionListener) reportDialog.getReportTag()).onConfirm();
                break;
            default:
                break;

        }
    }

    /**
     * The force flag picks the tag, first-button label, click listener and cancel listener: a
     * forced upgrade uses SelfUpgradeCallback and MainCancelListener, an optional one uses
     * UpgradeDialogListener and UpgradeCancelListener. Each path counts its own stat.
     */
    private void showUpgradeDialog(String description, String appUrl, boolean isforce) {
        String curVersion = InstalledPackageUtil.getVersionName(this);
        if (dialog == null) {
            dialog = new MessageBox(this);
        }
        dialog.setTitleText("版本更新");
        dialog.setSecondButtonText(getString(R.string.upgrade_content_ok));
        if (isforce) {

            dialog.setFirstButtonText("退出");
            dialog.setMessageTag("UPGRADE_FORCE");
            dialog.setListener(new SelfUpgradeCallback(this, curVersion, appUrl));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new MainCancelListener(this));
            StatReporter.getInstance().countStat("btn_upgradedialog`qzgx``");
        } else {
            dialog.setFirstButtonText(getString(R.string.upgrade_content_cancel));
            dialog.setMessageTag("UPGRADE");
            dialog.setListener(new UpgradeDialogListener(this, curVersion, appUrl));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new UpgradeCancelListener(this, curVersion));
            StatReporter.getInstance().countStat("btn_upgradedialog`zcgx``");
        }
        dialog.setMessageText(description);
        dialog.showDialog(true, false);
    }

    /**
     * The version argument is shown as the message text, and the caller's callback handles the
     * buttons.
     */
    private void showWarningDialog(String version, MessageBoxCallback msgBoxCallback) {
        if (dialog == null) {
            dialog = new MessageBox(this);
        }
        dialog.setTitleText("温馨提示");
        dialog.setFirstButtonText("仍然下载");
        dialog.setSecondButtonText("暂不下载");
        dialog.setCancelable(true);
        dialog.setListener(msgBoxCallback);
        dialog.setMessageText(version);
        dialog.showDialog(true, false);
    }

    /**
     * Does nothing for a null record. A retryCount of exactly 3 selects the short message.
     * Otherwise the two-line message is shown with the second line colored, starting at the first
     * line's length including its newline.
     */
    private void confirmDeleteRecord(DownloadRecord downloadRecord) {
        if (null != downloadRecord) {
            if (dialog == null) {
                dialog = new MessageBox(this);
            }

            dialog.setTitleText("温馨提示");
            dialog.setFirstButtonText("取消");
            dialog.setSecondButtonText("确认");
            if (downloadRecord.retryCount == 3) {
                dialog.setMessageText("删除安装包后无法恢复, 确认删除?");
            } else {
                String message = "确认删除该游戏下载任务?\n" + "同时会删除源文件.";
                int length = "确认删除该游戏下载任务?\n".length();

                dialog.setColoredMessage(message, length, app.getResources().getColor(
                        R.color.light_gray6));

            }
            dialog.setMessageTag("ASK_DELETE_DOWNLOAD_RECORD");
            dialog.setListener(new DownloadConfirmListener(this, downloadRecord));
            dialog.showDialog(true, false);
        }
    }

    /**
     * Tagged REMOVEAPP. The caller's callback decides what its buttons do.
     */
    void showSignConflictDialog(MessageBoxCallback msgBoxCallback) {
        if (dialog == null) {
            dialog = new MessageBox(this);
        }

        dialog.setTitleText("版本升级");
        dialog.setFirstButtonText("取消");
        dialog.setSecondButtonText("确定");
        dialog.setMessageText("当前安装包与现有安装包签名冲突,请卸载现有安装包后再安装.");
        dialog.setMessageTag("REMOVEAPP");
        dialog.setListener(msgBoxCallback);
        dialog.showDialog(true, false);
    }

    /**
     * With active downloads the dialog adds a pre-checked checkbox tagged DOWNLOADING and uses
     * ExitConfirmListener. Without active downloads it is a plain dialog closed through
     * DismissListener.
     */
    private void showExitDialog() {
        if (dialog == null) {
            dialog = new MessageBox(this);
        }

        dialog.setTitleText("退出");
        dialog.setMessageTag("EXIT");

        if (DownloadTasks.hasActiveTasks()) {
            dialog.setFirstButtonText(getString(R.string.exit_with_download_ok));
            dialog.setSecondButtonText(getString(R.string.exit_with_download_cancel));
            dialog.setMessageText(getString(R.string.exit_with_download));
            dialog.setCheckBoxText("退出后继续未完成项下载");
            dialog.setChecked(true);
            dialog.setCheckBoxTag("DOWNLOADING");
            dialog.setListener(new ExitConfirmListener(this));
            dialog.showDialog(true, true);
        } else {
            dialog.setFirstButtonText(getString(R.string.exit_app_ok));
            dialog.setSecondButtonText(getString(R.string.exit_app_cancel));
            dialog.setMessageText(getString(R.string.exit_app_content));
            dialog.setListener(new DismissListener(this));
            dialog.showDialog(true, false);
        }
    }

    /**
     * Skipped while the activity is finishing, and when no loading dialog was ever created.
     */
    final void dismissLoading() {
        if (loadingDialog != null && !this.isFinishing()) {
            loadingDialog.dismissIfShowing();
        }
    }

    /**
     * Passes the APK URL to UpgradeService in the "appUrl" extra and shows a background-download
     * toast.
     */
    final void startUpgradeService(String apkUrl) {
        Intent intent = new Intent(this, UpgradeService.class);
        intent.putExtra("appUrl", apkUrl);
        startService(intent);
        app.showAnimationsToast("启动后台下载...", null, 0, 0);
    }

    /**
     * A non-null URL shows a non-cancelable progress dialog and runs ApkUpgradeTask with it. A
     * null URL only shows an error toast.
     */
    final void downloadUpgrade(String appUrl) {
        if (downloadDialog == null) {
            downloadDialog = new DownloadProgressDialog(this);
        }
        if (appUrl != null) {
            downloadDialog.setCancelable(false);
            downloadDialog.show();
            new ApkUpgradeTask(this, downloadDialog).execute(appUrl);
        } else {
            app.showAnimationsToast("更新地址出错.", null, 0, 0);
        }
    }

    /**
     * Expects a nested "jsonObj" object with gameid, gamename and gameversion strings. Any missing
     * field prints the exception and no dialog appears.
     */
    private void showReportDialog(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONObject jinfo = jsonObject.getJSONObject("jsonObj");
                String gameid = jinfo.getString("gameid");
                String gamename = jinfo.getString("gamename");
                String gameversion = jinfo.getString("gameversion");
                showGameInfoDialog(gameid, gamename, gameversion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog is created once with this activity as its click listener. Each call replaces its
     * tag with a listener bound to the current game.
     */
    private void showGameInfoDialog(String gameId, String gameName, String gameVersion) {
        if (reportDialog == null) {
            reportDialog = new ReportDialog(this, this);
        }
        reportDialog.setReportTag(new ReportConfirmListener(
                this, gameId, gameName, gameVersion));
        reportDialog.show();
    }

    /**
     * The request carries the game fields, the stored reportContent and the URL-encoded device
     * model. This activity is the listener, so the result returns through onRequestFinished or
     * onRequestError.
     */
    final void sendReport(String gameId, String gameName, String gameVersion,
                          String logDate, String pid, String reason,
                          String token, String crc32, String magic) {
        app.getRequestManager().execute(
                RequestFactory.createNineFieldRequest(gameId,
                        gameName,
                        gameVersion, reportContent, JsonUtils.encode(Build.MODEL),
                        "1", "", "", ""),this);

    }

    /**
     * Success requires the Api.submitReportKey extra to hold JSON whose "status" equals "000000".
     * A null bundle, a missing key, "{}" or bad JSON count as failure. Only success closes and
     * resets the report dialog, and the loading dialog is dismissed either way.
     */
    private void handleReportResult(Bundle extra) {
        boolean isSuccess = false;
        try {
            String jsonString = extra != null ? extra.getString(Api.submitReportKey) : null;
            JSONObject submitObject = null;
            if (jsonString != null && !jsonString.equals("{}")) {
                submitObject = new JSONObject(jsonString);
            }
            if (submitObject != null
                    && "000000".equals(submitObject.getString("status"))) {
                isSuccess = true;
            }
            if (isSuccess) {
                app.showAnimationsToast("感谢你的参与!", null, 0, 0);
                reportDialog.dismissAndReset();
            } else {
                app.showAnimationsToast("举报失败", null, 0, 0);
            }
        } catch (Exception e) {
            app.showAnimationsToast("举报失败", null, 0, 0);
        }
        loadingDialog.dismissIfShowing();
    }

    /**
     * Creates the loading dialog on first use and updates its message. An exception from show is
     * printed and ignored.
     */
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        loadingDialog.setMessage(message);
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the enable state the new page wants with whether the menu is open, and calls
     * setMenuEnabled only when the two differ. Nothing happens before a menu exists.
     */
    private void updateSlidingMenuState(Class newPageClass) {
        boolean isMenuShow = false;
        if (slidingMenuController != null) {
            if (slidingMenuController.getSlidingMenu() == null) {
                return;
            }
            boolean state = shouldEnableSlidingMenu(newPageClass);
            isMenuShow = slidingMenuController.isMenuOpen();
            if (isMenuShow != state) {
                slidingMenuController.setMenuEnabled(state);
            }
        }
    }

    /**
     * The menu is enabled only on the main page, matched by class name. The home, category,
     * my-games and rank tabs enable it, checked in that order with the first match winning. Any
     * other tab state leaves it disabled. currentPage is cast because showPage sets it before this
     * runs.
     */
    boolean shouldEnableSlidingMenu(Class newPageClass) {
        boolean enabled = false;
        if (newPageClass.getName().equals(MainPage.class.getName())) {
            MainPage page = (MainPage) currentPage;
            if (page.isHomeSelected()) {
                enabled = true;
            } else if (page.isCategorySelected()) {
                enabled = true;
            } else if (page.isMyGamesTabActive()) {
                enabled = true;
            } else if (page.isRankSelected()) {
                enabled = true;
            } else if (page.initDependencies()) {
                enabled = false;
            } else if (page.isNetGameSelected()) {
                enabled = false;
            }
        } else {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Starts a thread named KillMainProcess running KillProcessRunnable, then finishes this
     * activity.
     */
    final void killProcess() {
        new Thread(new KillProcessRunnable(this),
                "KillMainProcess").start();
        finish();
    }

    public BaseWebPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Only request type 2001 is handled, and its result goes to handleReportResult.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {

            case 2001:
                handleReportResult(resultData);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
        // Errors for type 2001 go through the same handler as results, which reports failure
        // unless the bundle holds a success status.
        switch (request.getRequestType()) {
            case 2001:
                handleReportResult(resultData);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the sliding-menu controller, not the menu view. It is null before initContent.
     */
    public SlidingMenuController getSlidingMenu() {
        return slidingMenuController;
    }
}
