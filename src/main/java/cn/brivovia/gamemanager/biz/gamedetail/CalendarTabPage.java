/*
 * Hosts a two-tab page of web content inside a swipeable pager. Each tab is a BrowserTab that is
 * created lazily, and its page URL is built from the HTML root URL. The constructor wires the
 * header buttons, sizes a sliding indicator under the tab radio buttons and installs a pager
 * adapter that calls createView back to obtain each tab. Radio clicks and settled swipes go
 * through loadTab, and show arguments go through the BusinessUtil helpers, to pick and load a tab,
 * while onPageScrolled moves the indicator. Account, package, follow and user-agent changes are
 * fanned out to every tab that exists and is not destroyed.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.biz.base.webview.WebPageController;
import cn.brivovia.gamemanager.biz.base.ui.CustomViewPager;
import cn.brivovia.gamemanager.biz.base.ui.PageViewFactory;
import cn.brivovia.gamemanager.biz.base.ui.ViewPagerAdapter;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import org.json.JSONObject;

public class CalendarTabPage extends WebPageController
        implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory {
    /**
     * Bar under the tab buttons; its left margin is recomputed while pages scroll.
     */
    private View navIndicator;
    private CustomViewPager viewPager;
    /**
     * Screen width divided by the tab count, set once in layoutIndicator.
     */
    private int tabWidth;
    /**
     * Left margin that centres the indicator inside one tab.
     */
    private int indicatorOffset;
    /**
     * Filled lazily by ensureTab; slot i belongs to pager page i, tabButtons[i] and tabUrls[i].
     */
    private BrowserTab[] tabs = new BrowserTab[2];
    private RadioButton[] tabButtons = new RadioButton[2];
    private String[] tabUrls = new String[2];
    private Resources resources;
    private TextView titleView;
    /**
     * HTML root URL that initDependencies puts in front of the tab page paths.
     */
    protected String baseUrl;

    public CalendarTabPage(Context paramContext) {
        super(paramContext, R.layout.main_game_calendar_page);
        resources = paramContext.getResources();
        titleView = ((TextView) findViewById2(R.id.tvHeaderBarTitle));
        titleView.setOnClickListener(this);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnSearch).setOnClickListener(this);
        // Computes tabWidth and indicatorOffset, which onPageScrolled and the switchTab call in
        // onShow read later.
        bindIndicator();
        bindViewPager();
        bindTabButtons();
        // Assigned last; initDependencies reads it, so the tab URLs can only be built after
        // construction.
        baseUrl = PageNavigator.getHtmlRootUrl(context2);
    }

    @Override
    public void onShow(Object paramObject) {
        // Title listeners are registered on each show and removed again in onHide.
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        if (paramObject != null) {
            initDependencies();
            // The argument is cast to String without a type check and mapped to a tab index; only
            // index 1 passes the range test, so 0 or any other value leaves the pager where it is.
            int i = BusinessUtil.getTabIndex((String) paramObject);
            if ((i > 0) && (i < 2)) {
                BusinessUtil.loadBrowserTab(i, tabs, tabUrls, context2);
                BusinessUtil.switchTab(i, viewPager, navIndicator, indicatorOffset,
                        tabWidth, tabButtons);
            }
        }
    }

    protected void initDependencies() {
        // Both URLs depend on baseUrl, so this must run after the constructor; onShow calls it
        // only for a non-null argument.
        tabUrls[0] = (baseUrl + "/netgame/event-1.html");
        tabUrls[1] = (baseUrl + "/netgame/event-2.html");
    }

    @Override
    public void onHide() {
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        // Each created, live tab is detached from its parent before destroy; the slots stay
        // non-null but report isDestroyed, which the other loops check and skip.
        int i = 0;
        BrowserTab[] arrayOfBrowserTab = tabs;
        int j = tabs.length;
        for (; i < j; i++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[i];
            if (localBrowserTab != null && !localBrowserTab.isDestroyed()) {
                ViewGroup localViewGroup = (ViewGroup) localBrowserTab.getParent();
                if (localViewGroup != null) {
                    localViewGroup.removeView(localBrowserTab);
                }
                localBrowserTab.destroy();
            }
        }
    }

    private void bindTabButtons() {
        RadioButton localRadioButton = (RadioButton) findViewById2(R.id.rbButton0);
        localRadioButton.setOnClickListener(this);
        tabButtons[0] = localRadioButton;
        localRadioButton = (RadioButton) findViewById2(R.id.rbButton1);
        localRadioButton.setOnClickListener(this);
        tabButtons[1] = localRadioButton;
    }

    private void bindViewPager() {
        viewPager = ((CustomViewPager) findViewById2(R.id.viewPager));
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new ViewPagerAdapter(tabs.length, this));
    }

    private void bindIndicator() {
        navIndicator = findViewById2(R.id.topNavIndicator);
        layoutIndicator();
    }

    private void layoutIndicator() {
        // Example: a 1080 px wide screen gives tabWidth 540; with a 120 px indicator the offset is
        // (540 - 120) / 2 = 210, centring the bar under tab 0.
        tabWidth = (context2.getResources().getDisplayMetrics().widthPixels / tabs.length);
        int i = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
        ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        localMarginLayoutParams.width = i;
        indicatorOffset = ((tabWidth - i) / 2);
        localMarginLayoutParams.leftMargin = indicatorOffset;
        navIndicator.requestLayout();
    }

    @Override
    public void onMessage(PooledMessage paramPooledMessage) {
        switch (paramPooledMessage.type) {
            default:
                super.onMessage(paramPooledMessage);
                break;
            case WEBVIEW_EVENT_SET_TITLE:
                // Only the first tab may change the header title; titles sent by other tabs are
                // dropped.
                if (paramPooledMessage.obj2 == tabs[0]) {
                    titleView.setText((String) paramPooledMessage.obj);
                }
                break;
            case WEBVIEW_EVENT_SET_TAB_TITLE:
                boolean bool = false;
                int k = 0;
                int i = 0;
                int j = tabs.length;
                // Finds the sending tab by reference; if none matches, bool stays false and the
                // message is ignored.
                while (i < j) {
                    if (paramPooledMessage.obj2 == tabs[i]) {
                        k = i;
                        bool = true;
                    }
                    i++;
                }
                if (bool) {
                    try {
                        JSONObject localJSONObject1 = (JSONObject) paramPooledMessage.obj;
                        String str = localJSONObject1.getString("value");
                        // With an index the text goes to that button (index 2 sets tabButtons[1]);
                        // without one it goes to the sender's own button.
                        if (localJSONObject1.has("index")) {
                            // "index" is 1-based
                            i = localJSONObject1.getInt("index");
                            if ((i < 1) || (i > 3)) {
                                Logger.error("index is wrong!");
                            } else {
                                tabButtons[(i - 1)].setText(str);
                            }
                        } else {
                            tabButtons[k].setText(str);
                        }
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void callBridge(int paramInt, String paramString1, String paramString2, String paramString3) {
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        // Package state changes go to every created tab that is not destroyed; empty or destroyed
        // slots are skipped.
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if ((localBrowserTab != null) && (!localBrowserTab.isDestroyed())) {
                JSBridgeCaller.notifyPackageStateChanged(localBrowserTab, paramInt, paramString1, paramString2, paramString3);
            }
        }
    }

    @Override
    public void onFollowStateChanged(String paramString) {
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        // Same fan-out for follow-state changes.
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if ((localBrowserTab != null) && (!localBrowserTab.isDestroyed()))
                JSBridgeCaller.notifyFollowStateChanged(localBrowserTab, paramString);
        }
    }

    @Override
    public void onSettingsChanged(String paramString) {
    }

    @Override
    public void updateUserAgent(NetworkState paramNetworkState) {
        // The agent string is the default one, then "; ", then whatever BusinessUtil appends; the
        // same string is applied to every live tab.
        StringBuilder localStringBuilder = new StringBuilder(app.getDefaultUserAgent()).append("; ");
        BusinessUtil.appendUserAgent(context2, localStringBuilder);
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if ((localBrowserTab != null) && (!localBrowserTab.isDestroyed()))
                localBrowserTab.getSettings().setUserAgentString(localStringBuilder.toString());
        }
    }

    @Override
    public void destroyWebView() {
    }

    private void loadTab(int paramInt, boolean paramBoolean) {
        // Loads when forced, meaning the clicked tab is already showing and a click reloads it, or
        // when its button has no tag yet, meaning the page was never loaded; the TRUE tag then
        // marks it loaded.
        if ((paramBoolean) || (tabButtons[paramInt].getTag() == null)) {
            ensureTab(paramInt);
            tabButtons[paramInt].setTag(Boolean.TRUE);
            tabs[paramInt].loadPage(tabUrls[paramInt]);
        }
    }

    @Override
    public View createView(int paramInt) {
        // Called by the pager adapter for each page; ensureTab creates the tab on first request
        // and reuses it afterwards.
        ensureTab(paramInt);
        return tabs[paramInt];
    }

    private void ensureTab(int paramInt) {
        if (tabs[paramInt] == null) {
            tabs[paramInt] = new BrowserTab(context2, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
            // Only tab 0 loads on creation, and its button is tagged so that a later loadTab(0,
            // false) does not load it a second time; other tabs wait for loadTab.
            if (paramInt == 0) {
                tabButtons[paramInt].setTag(Boolean.TRUE);
                tabs[paramInt].loadPage(tabUrls[paramInt]);
            }
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                return;
            case R.id.btnHeaderBarBack:
                eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
                return;
            case R.id.tvHeaderBarTitle:
                // Tapping the title scrolls the visible tab to the top.
                resetScroll();
                return;
            case R.id.btnSearch:
                PageNavigator.openSearchPage();
                StatReporter.getInstance().countStat("btn_newsearch`lby``");
                return;
            case R.id.rbButton0:
                // The current item is read before setCurrentItem, so the comparison tells whether
                // the tapped tab is already shown, which forces a reload.
                loadTab(0, viewPager.getCurrentItem() == 0);
                viewPager.setCurrentItem(0, true);
                return;
            case R.id.rbButton1:
                boolean bool = viewPager.getCurrentItem() == 1;
                loadTab(1, bool);
                viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
        ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        // Example with tabWidth 540, offset 210 and a 120 px bar: at position 0 with fraction 0.5
        // the margin is 0 + 210 + (120 + 420) * 0.5 = 480, halfway to tab 1's 750.
        localMarginLayoutParams.leftMargin = (paramInt1 * tabWidth + indicatorOffset + (int) ((navIndicator.getWidth() + 2 * indicatorOffset) * paramFloat));
        navIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int paramInt) {
        // Only the tab being switched to is notified, not the one being left.
        JSBridgeCaller.callbackEvent(tabs[paramInt], "tab_switch", null, false);
    }

    @Override
    public void onPageScrollStateChanged(int paramInt) {
        // State 0 is ViewPager's idle state: once a swipe settles, the button for the current page
        // is checked and its page is loaded if it never was.
        if (paramInt == 0) {
            int i = viewPager.getCurrentItem();
            if (!tabButtons[i].isChecked()) {
                tabButtons[i].setChecked(true);
                loadTab(i, false);
            }
        }
    }

    @Override
    public void resetScroll() {
        int i = viewPager.getCurrentItem();
        // Only the visible tab is scrolled to the top before the base class resets its own scroll.
        scrollToTop(tabs[i], false);
        super.resetScroll();
    }

    @Override
    public void setTouchScrollEnabled(boolean paramBoolean) {
    }

    @Override
    public void onAccountStateChanged(String paramString1, String paramString2) {
        super.onAccountStateChanged(paramString1, paramString2);
        // After the base class handles the change, both strings are forwarded as a bridge callback
        // event to every live tab.
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if ((localBrowserTab != null) && (!localBrowserTab.isDestroyed()))
                JSBridgeCaller.callbackEvent(localBrowserTab, paramString1, paramString2, false);
        }
    }
}
