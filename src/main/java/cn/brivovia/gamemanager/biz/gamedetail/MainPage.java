/*
 * Hosts five tab pages in one content container, switched from a bottom radio bar, and keeps only
 * the current page's view attached. Most pages are built lazily the first time they are selected.
 * selectTab and showMyGames choose the page and the argument to pass, and keep selectedTabId and
 * the checked radio in step. Both then call switchTab, which hides the old page, swaps the view,
 * shows the new page and sets the header title. Lifecycle calls and back presses reach only the
 * current page. Event-bus messages update download, upgrade and strategy state, from which
 * updateDownloadIcon picks one header badge by priority.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.biz.main.HomePage;
import cn.brivovia.gamemanager.biz.mygames.MyGamesPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超级容器(切换主标签)
 */
public class MainPage extends BaseWebPage implements View.OnClickListener, MessageListener {

    /**
     * Badge states that updateDownloadIcon records in iconState, one per branch it takes.
     */
    private static int ICON_NONE = 0, ICON_DOWNLOAD = 1, ICON_UPGRADE = 2, ICON_STRATEGY = 3;

    /**
     * Maps the tab keys that selectTab accepts to their bottom radio button ids; getTabId reads
     * it.
     */
    private static HashMap TAB_IDS = new HashMap<String, Integer>();

    static {
        TAB_IDS.put("main", R.id.rbBottomHome);
        TAB_IDS.put("category", R.id.rbBottomCategories);
        TAB_IDS.put("rank", R.id.rbBottomRank);
        TAB_IDS.put("netgame", R.id.rbBottomNetGame);
        TAB_IDS.put("mygame", R.id.rbBottomMyGames);
    }
    /**
     * Holds at most one child, the root view of the current tab, because switchTab removes index 0
     * before adding.
     */
    private ViewGroup contentContainer;
    private RadioGroup bottomNav;
    private TextView titleView;
    private BaseWebPage homeTab;
    /**
     * currentTab is the page whose view is attached, compared by identity everywhere. A tab that
     * has not been created yet is null and so never matches a non-null currentTab.
     */
    private BaseWebPage currentTab, categoryTab, netGameTab;
    private RankPage rankTab;

    private MyGamesPage myGamesTab;
    /**
     * Stays -1 until the constructor marks home as selected; selectTab passes it to
     * bottomNav.check at the end of every call.
     */
    private int selectedTabId = -1;
    private String baseUrl;

    private Button downloadIcon;
    private ImageView strategyIcon;
    private int iconState = ICON_NONE;
    private Animation pulseAnimation;
    /**
     * gameInfo maps string keys (such as a game id) to JSON objects carrying modifyTime.
     * clickedInfo maps the same keys to the JSON text of the entry as it was when last marked.
     * hasStrategyUpdates compares the two.
     */
    private JSONObject gameInfo, clickedInfo;


    /**
     * Each count drives one badge; a value above zero selects that badge in updateDownloadIcon.
     */
    private int upgradeCount = 0;
    private int downloadCount = 0;

    public MainPage(Context context, boolean showMyGamesPage) {
        super(context, R.layout.main_page);

        // titleView must be assigned before the first switchTab below, because switchTab writes
        // the title.
        baseUrl = PageNavigator.getHtmlRootUrl(context);
        contentContainer = (ViewGroup) findViewById2(R.id.flContentContainer);
        initBottomNav();

        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(this);
        findViewById2(R.id.btnSearch).setOnClickListener(this);
        findViewById2(R.id.slidingMenuBtn).setOnClickListener(this);

        // strategyIcon, gameInfo and clickedInfo must be set before initAnimation, because
        // initDownloadIcon calls updateDownloadIcon, which reads all three.
        strategyIcon = (ImageView) findViewById2(R.id.ivStrageIcon);

        gameInfo = app.getUpgradeAppManager().getGameInfo();
        clickedInfo = app.getClickedStrategies();

        // Home is built eagerly and shown first with a true argument; the other tabs stay null
        // until selected.
        homeTab = new HomePage(context);
        switchTab(homeTab, true, R.string.main_page_home);
        selectedTabId = R.id.rbBottomHome;

        // Must run before any listener is registered, since every icon-related message handler
        // touches downloadIcon and pulseAnimation.
        initAnimation();

        eventBus.addListener(MessageType.NOTIFICATIONS_TO_SHOW_TYPE_1, this);
        eventBus.addListener(MessageType.NOTIFICATIONS_TO_SHOW_TYPE_2, this);

        eventBus.addListener(MessageType.JUMP_TO_MY_GAMES_ALL_GAMES_PAGE, this);
        eventBus.addListener(MessageType.JUMP_TO_MY_GAMES_DOWNLOAD_GAMES_PAGE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_COMPLETE, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventBus.addListener(MessageType.UPDATE_GAME_INFO, this);
        eventBus.addListener(MessageType.UPDATE_UPGRADE_APP_COUNT, this);

        eventBus.addListener(MessageType.HIDE_STRATEGIES_MARKED_ICON, this);
        eventBus.addListener(MessageType.PACKAGE_UNINSTALLED, this);
        
        eventBus.addListener(MessageType.MY_GAMES_DOWNLOAD_APP_COUNT, this);

        // Runs after the listeners and home setup, so the My Games page replaces home at once and
        // opens at sub-tab 0.
        if (showMyGamesPage) {
            showMyGames(0);
        }

        app.getUpgradeAppManager().loadUpgradableApps();
        // Seeds downloadCount from the stored unfinished tasks; later messages raise it by one or
        // replace it.
        DownloadDao downloadDao = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
        downloadCount = downloadDao.countUnfinishedTasks();
        Logger.debug("mDownloadingCount>>>getPendingDownloadRecordCount>>>" + downloadCount);
        updateDownloadIcon();
    }


    /**
     * Scales to 130% about the view centre over 200 ms with overshoot, and is replayed on the
     * download badge whenever a count or the game info changes.
     */
    private void initAnimation() {
        initDownloadIcon();
        pulseAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setInterpolator(new OvershootInterpolator());
        pulseAnimation.setDuration(200);
    }

    /**
     * Updates the badge as soon as the button is found. During construction both counts are still
     * 0, so only the strategy check can make a badge visible.
     */
    private void initDownloadIcon() {
        downloadIcon = (Button) findViewById2(R.id.ivDownloadIcon);
        updateDownloadIcon();
    }

    /**
     * Each radio registers this page as its click listener, so taps go through onClick and
     * selectTab rather than through the group's checked-change flow.
     */
    private void initBottomNav() {
        bottomNav = (RadioGroup) findViewById2(R.id.rgBottomNav);
        bottomNav.findViewById(R.id.rbBottomHome).setOnClickListener(this);
        bottomNav.findViewById(R.id.rbBottomCategories).setOnClickListener(this);
        bottomNav.findViewById(R.id.rbBottomMyGames).setOnClickListener(this);
        bottomNav.findViewById(R.id.rbBottomRank).setOnClickListener(this);
        bottomNav.findViewById(R.id.rbBottomNetGame).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        BaseWebPage baseWebPage = null;
        // Title taps reset the scroll of whichever tab is current. Bottom radio taps map to
        // selectTab keys with arg -1, meaning no sub-tab is requested.
        switch (view.getId()) {
            case R.id.tvHeaderBarTitle:
                if (currentTab == homeTab) {
                    baseWebPage = (HomePage) homeTab;
                } else if (currentTab == categoryTab) {
                    baseWebPage = (BrowserWebPage) categoryTab;
                } else if (currentTab == rankTab) {
                    baseWebPage = rankTab;
                } else if (currentTab == myGamesTab) {
                    baseWebPage = myGamesTab;
                } else if (currentTab == netGameTab) {
                    baseWebPage = netGameTab;
                }
                if (baseWebPage != null) {
                    baseWebPage.resetScroll();
                }
                break;

            case R.id.btnSearch:
                PageNavigator.openSearchPage();
                StatReporter.getInstance().countStat("btn_newsearch`yjbtl``");
                break;

            case R.id.slidingMenuBtn:
                Logger.debug("ddd");
                // Sends the result of initDependencies as the message payload, which tells the
                // receiver whether the My Games or rank page is showing its sub-tab 1.
                eventBus.sendMessageArg1(MessageType.TOGGLE_SLIDING_MENU, initDependencies(), 3);
                break;

            case R.id.rbBottomHome:
                selectTab("main", -1);
                break;

            case R.id.rbBottomCategories:
                selectTab("category", -1);
                break;

            case R.id.rbBottomRank:
                selectTab("rank", -1);
                break;

            case R.id.rbBottomNetGame:
                selectTab("netgame", -1);
                break;

            case R.id.rbBottomMyGames:
                selectTab("mygame", -1);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when My Games is current with its tab 1 selected, or rank is current with
     * its tab index 1; otherwise false.
     */
    public Boolean initDependencies() {
        Boolean iremoveable = false;
        if (currentTab == myGamesTab && myGamesTab.getCurrentTab() == 1) {
            iremoveable = true;
        } else if (currentTab == rankTab && rankTab.getCurrentTabIndex() == 1) {
            iremoveable = true;
        }
        return iremoveable;
    }

    /**
     * Switches only if My Games is not already showing, and creates the page on first use. It then
     * always selects sub-tab i, with -1 mapped to 0. For example, a bottom-bar tap passes -1 and
     * lands on sub-tab 0, and the first notification type passes 2.
     */
    private void showMyGames(int i) {
        if (currentTab != myGamesTab) {
            bottomNav.check(R.id.rbBottomMyGames);
            selectedTabId = R.id.rbBottomMyGames;
            if (myGamesTab == null) {
                myGamesTab = new MyGamesPage(context2);
            }

            switchTab(myGamesTab, null, R.string.main_page_mygames);
        }
        if (-1 == i) {
            myGamesTab.selectTab(0);
        } else {
            myGamesTab.selectTab(i);
        }
    }

    /**
     * The outgoing tab is hidden before its view is removed. The My Games check runs before
     * currentTab is reassigned, so notification keys are cleared only when leaving My Games.
     * Re-selecting the same page hides it, re-adds its view and shows it again with the new
     * argument.
     */
    private void switchTab(BaseWebPage tabPage, Object arg, int titleId) {
        if (currentTab != null) {
            currentTab.onHide();
        }

        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeViewAt(0);
        }
        contentContainer.addView(tabPage.getRootView());
        if (currentTab != null && currentTab == myGamesTab) {
            app.clearFromNotificationKeys();
        }

        currentTab = tabPage;
        currentTab.onShow(arg);
        // Records the class name of the page now showing.
        app.saveFromPage(currentTab.getClass().getName());

        titleView.setText(context2.getResources().getString(titleId));
    }

    /**
     * tab must be one of the five keys in TAB_IDS; any other key returns null, which fails when
     * unboxed to int.
     */
    public int getTabId(String tab) {
        return (Integer) TAB_IDS.get(tab);
    }

    public int getSelectedTabId() {
        return selectedTabId;
    }

    /**
     * On a first switch, each branch sets selectedTabId, builds the page if needed, passes null to
     * onShow and counts a stat. On re-selecting, home, category and netgame pass their page URL to
     * onShow instead, and rank calls its initDependencies without switching. Home counts its stat
     * on both paths, and also takes the URL path when no tab is current yet.
     */
    public void selectTab(String tab, int arg) {
        if ("main".equals(tab)) {
            if (currentTab != null && currentTab != homeTab) {
                selectedTabId = R.id.rbBottomHome;
                switchTab(homeTab, null, R.string.main_page_home);
            } else {
                switchTab(homeTab, baseUrl + "/index.html", R.string.main_page_home);
            }

            StatReporter.getInstance().countStat("tab_index```");

        } else if ("category".equals(tab)) {
            if (currentTab != categoryTab) {
                selectedTabId = R.id.rbBottomCategories;
                if (categoryTab == null) {
                    // Category and netgame share the same construction, each with a fresh URL
                    // router client and the shared chrome client, and differ only in the page
                    // path.
                    BrowserTab browserTab =
                            new BrowserTab(context2, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
                    categoryTab = new BrowserWebPage(context2, browserTab);
                    browserTab.a(baseUrl + "/category.html");
                }
                switchTab(categoryTab, null, R.string.main_page_cat);

                StatReporter.getInstance().countStat("tab_category```");
            } else {
                switchTab(categoryTab, baseUrl + "/category.html", R.string.main_page_cat);
            }

        } else if ("rank".equals(tab)) {
            if (currentTab != rankTab) {
                selectedTabId = R.id.rbBottomRank;
                if (rankTab == null) {
                    rankTab = new RankPage(context2);
                }
                switchTab(rankTab, null, R.string.main_page_rank);

                StatReporter.getInstance().countStat("tab_ranking```");
            } else {
                rankTab.initDependencies();
            }
            // arg is checked after the switch, so a rank sub-tab can be loaded whether or not rank
            // was already showing.
            if (-1 != arg) {
                rankTab.loadTab(arg);
            }
        } else if ("netgame".equals(tab)) {
            if (currentTab != netGameTab) {
                selectedTabId = R.id.rbBottomNetGame;
                if (netGameTab == null) {
                    BrowserTab browserTab =
                            new BrowserTab(context2, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
                    netGameTab = new BrowserWebPage(context2, browserTab);
                    browserTab.a(baseUrl + "/netgame.html");
                }
                switchTab(netGameTab, null, R.string.main_page_netgame);
                StatReporter.getInstance().countStat("tab_onlinegame```");

            } else {
                switchTab(netGameTab, baseUrl + "/netgame.html", R.string.main_page_netgame);
            }
        } else if ("mygame".equals(tab)) {
            // The My Games stat is counted even when the page was already current, because
            // showMyGames does its own switch check.
            showMyGames(arg);
            StatReporter.getInstance().countStat("tab_mygame```");
        }
        // Keeps the checked radio in line with selectedTabId when selectTab is called from code
        // rather than from a tap.
        bottomNav.check(selectedTabId);
    }

    public boolean isHomeSelected() {
        return currentTab == homeTab;
    }

    public boolean isCategorySelected() {
        return currentTab == categoryTab;
    }

    /**
     * True only when My Games is current and the page itself reports isMenuCanPause.
     */
    public boolean isMyGamesTabActive() {
        return currentTab == myGamesTab && myGamesTab.isMenuCanPause();
    }

    /**
     * True only when rank is current and its sliding menu is enabled.
     */
    public boolean isRankSelected() {
        return currentTab == rankTab && rankTab.isSlidingMenuEnabled();
    }

    public boolean isNetGameSelected() {
        return currentTab == netGameTab;
    }

    /**
     * Only the current tab receives onStart and onStop, after this page's own handling; hidden
     * tabs get no lifecycle calls until switchTab shows them.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (currentTab != null) {
            currentTab.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (currentTab != null) {
            currentTab.onStop();
        }
    }

    /**
     * onShow, onHide, onPause2 and onReshow are passed to the current tab without calling the
     * super method.
     */
    @Override
    public void onShow(Object arg) {
        if (currentTab != null) {
            currentTab.onShow(arg);
        }
    }

    @Override
    public void onHide() {
        if (currentTab != null) {
            currentTab.onHide();
        }
    }

    @Override
    public void onPause2() {
        if (currentTab != null) {
            currentTab.onPause2();
        }
    }

    @Override
    public void onReshow(Object arg) {
        if (currentTab != null) {
            currentTab.onReshow(arg);
        }
    }

    @Override
    public void onMessage(PooledMessage msg) {
        switch (msg.type) {

            case NOTIFICATIONS_TO_SHOW_TYPE_1:
                // Opens My Games at sub-tab 2.
                showMyGames(2);
                break;
            case NOTIFICATIONS_TO_SHOW_TYPE_2:
                // Switches directly rather than through selectTab, so no tab stat is counted.
                selectedTabId = R.id.rbBottomHome;
                switchTab(homeTab, null, R.string.main_page_home);
                bottomNav.check(R.id.rbBottomHome);
                break;
            case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
                // Only records with priority 0 raise the count by one. Other priorities leave the
                // badge unchanged.
                DownloadRecord downloadRecord = (DownloadRecord) msg.obj;

                if (downloadRecord.priority == 0) {
                    Logger.debug("mDownloadingCount>>>DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK>>" + downloadCount);
                    downloadCount++;
                    updateDownloadIcon();
                    downloadIcon.startAnimation(pulseAnimation);
                }
                break;
            case MY_GAMES_DOWNLOAD_APP_COUNT:
            	// Replaces the count outright instead of adjusting it, so this message resyncs any
            	// drift from the increments above.
            	downloadCount = (Integer)msg.obj;
                updateDownloadIcon();
                downloadIcon.startAnimation(pulseAnimation);
            	break;
            case DOWNLOAD_EVENT_PROGRESS_UPDATE:
                Logger.debug(">>>> download progress update");
                break;

            case JUMP_TO_MY_GAMES_ALL_GAMES_PAGE:
                showMyGames(0);
                break;

            case JUMP_TO_MY_GAMES_DOWNLOAD_GAMES_PAGE:
                showMyGames(1);
                break;

            // The payload is the full upgrade count, not a delta.
            case UPDATE_UPGRADE_APP_COUNT:
                upgradeCount = (Integer) msg.obj;
                updateDownloadIcon();
                downloadIcon.startAnimation(pulseAnimation);
                break;

            case UPDATE_GAME_INFO:
                try {
                    // The payload must be a JSON string. If parsing fails, the copy held by the
                    // upgrade manager is used instead, so gameInfo is never left half-built.
                    gameInfo = new JSONObject((String) msg.obj);
                } catch (JSONException e) {
                    gameInfo = app.getUpgradeAppManager().getGameInfo();
                }
                updateDownloadIcon();
                downloadIcon.startAnimation(pulseAnimation);
                break;
            case HIDE_STRATEGIES_MARKED_ICON:
                // first is the gameInfo key to mark. Copying that entry's current text into
                // clickedInfo makes its modifyTime equal to the stored one, so the entry no longer
                // counts as newer and the strategy badge clears unless another key is newer.
                MessagePair messagePair = (MessagePair) msg.obj;
                Integer state = (Integer) messagePair.first;
                String title = (String) messagePair.second;
                try {
                    if (gameInfo.has("" + state)) {
                        JSONObject modifyObject = gameInfo.getJSONObject("" + state);
                        clickedInfo.put("" + state, modifyObject.toString());
                        app.setClickedStrategies(clickedInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateDownloadIcon();
                break;
            case PACKAGE_UNINSTALLED:
                // Marks the entry as clicked and also removes it from gameInfo, so an uninstalled
                // game can never raise the strategy badge again. The broad catch also absorbs a
                // payload of the wrong type.
                try {
                    InstalledGameInfo installedGameInfo = (InstalledGameInfo) msg.obj;
                    String stateKey = "" + installedGameInfo.gameId;
                    if (gameInfo.has(stateKey)) {
                        JSONObject modifyObject = gameInfo.getJSONObject(stateKey);
                        clickedInfo.put(stateKey, modifyObject.toString());
                        gameInfo.remove("" + installedGameInfo.gameId);
                        app.setClickedStrategies(clickedInfo);
                    }
                    updateDownloadIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows at most one badge, chosen in priority order: pending downloads, then upgrades, then
     * strategy updates, then none. Upgrade text: a count of 150 shows "150+", and a count of 7
     * shows "  7  " padded with spaces.
     */
    private void updateDownloadIcon() {
        String iconShow;
        if (hasPendingDownloads()) {
            iconShow = "hasDownLoadRecord";
            iconState = ICON_DOWNLOAD;
            downloadIcon.setBackgroundResource(R.drawable.icon_download);
            downloadIcon.setText("");
            strategyIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        } else if (hasUpgrades()) {
            iconShow = "hasUpgradeGame";
            iconState = ICON_UPGRADE;
            downloadIcon.setBackgroundResource(R.drawable.tips);
            if (upgradeCount > 99) {
                downloadIcon.setText(upgradeCount + "+");
            } else {
                downloadIcon.setText("  " + upgradeCount + "  ");
            }
            strategyIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        } else if (hasStrategyUpdates()) {
            iconShow = "hasStrategiesShow";
            iconState = ICON_STRATEGY;
            strategyIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            iconShow = "else";
            iconState = ICON_NONE;
            strategyIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }

        Logger.debug("iconShow>>>>" + iconShow);
    }

    private boolean hasPendingDownloads() {
        return downloadCount > 0;
    }

    private boolean hasUpgrades() {
        return upgradeCount > 0;
    }

    /**
     * Scans gameInfo until one key qualifies. A key found in clickedInfo qualifies if its
     * modifyTime is greater than the stored one; for example, 200 against a stored 150 is true,
     * and 200 against 200 is false. A key that was never clicked qualifies if its modifyTime is
     * above 0. A JSONException, such as a gameInfo entry with no modifyTime, ends the scan with
     * false.
     */
    private boolean hasStrategyUpdates() {
        boolean isShowStrategiesIcon = false;
        if (gameInfo != null && gameInfo.length() >= 1) {
            try {
                Iterator<String> iterator = gameInfo.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject gameInfoObj = gameInfo.getJSONObject(key);
                    if (clickedInfo.has(key)) {
                        String recentClickedObjString = clickedInfo.getString(key);
                        JSONObject clickedObj = new JSONObject(recentClickedObjString);
                        // optLong keeps this log from throwing when either object lacks modifyTime,
                        // so the has() check below handles that case.
                        Logger.debug(gameInfoObj.optLong("modifyTime") + ",clickedObj.getLong(\"modifyTime\")="
                                             + clickedObj.optLong("modifyTime"));
                        if (clickedObj.has("modifyTime")
                                && gameInfoObj.getLong("modifyTime") > clickedObj.getLong("modifyTime")) {
                            isShowStrategiesIcon = true;
                            break;
                        }
                    } else {
                        if (!clickedInfo.has(key) && gameInfoObj.has("modifyTime")
                                && gameInfoObj.getLong("modifyTime") > 0) {
                            isShowStrategiesIcon = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isShowStrategiesIcon;
    }

    @Override
    public boolean onBackPressed() {
        if (currentTab != null) {
            return currentTab.onBackPressed();
        }
        return false;
    }

    @Override
    public void onResume() {
        if (currentTab != null) {
            currentTab.onResume();
        }
    }

    @Override
    public void onPause() {
        if (currentTab != null) {
            currentTab.onPause();
        }
    }
}
