/*
 * Shows a two-tab ranking page, each tab a BrowserTab inside a swipeable pager and loaded from a
 * URL under the HTML root. createView builds tabs on demand and loads the first one at once; tab
 * buttons and settled swipes go through selectTab, which uses a Boolean tag on each button to mark
 * tabs already loaded. Page changes slide an indicator bar and send CHANGED_SLIDING_MENU_CAN_PAUSE
 * so the sliding menu can be used only from the first tab. Package, settings, follow and account
 * events are forwarded to every live tab through JSBridgeCaller, and destroyWebView tears the tabs
 * and pager down.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.biz.base.ui.CustomViewPager;
import cn.brivovia.gamemanager.biz.base.ui.PageViewFactory;
import cn.brivovia.gamemanager.biz.base.ui.ViewPagerAdapter;
import cn.brivovia.gamemanager.biz.base.webview.WebPageController;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

public class RankPage extends WebPageController implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory {

    private String baseUrl;

    private static final int TABS_COUNT = 2;

    private CustomViewPager viewPager;

    private int tabWidth;

    private int indicatorOffset;

    private View navIndicator;

    /**
     * One slot per page, null until createView builds that tab.
     */
    private BrowserTab[] tabs;

    /**
     * A non-null tag on a button means its tab's URL has been loaded at least once.
     */
    private RadioButton[] tabButtons;

    /**
     * Filled by buildTabUrls in onShow and read only by loadTab through BusinessUtil; selectTab
     * and createView use getTabUrl instead.
     */
    private String[] tabUrls;

    private Resources resources;

    public RankPage(Context context) {
        super(context, R.layout.main_rank_page);
        tabs = new BrowserTab[TABS_COUNT];
        tabButtons = new RadioButton[TABS_COUNT];
        tabUrls = new String[TABS_COUNT];

        resources = context.getResources();

        initNavIndicator();
        initViewPager();
        initTabButtons();
        // Read after the pager is set up; getTabUrl depends on it, so tabs created before this
        // point would get a URL built on null.
        baseUrl = PageNavigator.getHtmlRootUrl(context);

        eventBus.addListener(MessageType.WEBVIEW_JS_DEBUG, this);
    }

    private void initTabButtons() {
        tabButtons[0] = (RadioButton) findViewById2(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (RadioButton) findViewById2(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);
    }

    /**
     * Builds the same two URLs as getTabUrl, but with no query string.
     */
    protected void buildTabUrls(String tabUrls[]) {
        tabUrls[0] = baseUrl + "/rank-1.html";
        tabUrls[1] = baseUrl + "/rank-2.html";
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new ViewPagerAdapter(TABS_COUNT, this));
        // Lets swiping on the pager hand off to the sliding menu; onShow reports this setting to
        // the rest of the app.
        viewPager.setCanSlidingMen(true);
    }

    private void initNavIndicator() {
        navIndicator = findViewById2(R.id.topNavIndicator);
        // Example: a 1080-pixel screen gives tabWidth 540; with a 180-pixel indicator,
        // indicatorOffset is (540 - 180) / 2 = 180, which is the bar's starting left margin.
        tabWidth = context2.getResources().getDisplayMetrics().widthPixels / TABS_COUNT;
        int w = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_2_tab_item);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorOffset = (tabWidth - w) / 2;
        lp.leftMargin = indicatorOffset;
    }

    /**
     * Loads the tab now shown in the pager, if it exists, and marks its button as loaded.
     */
    public void initDependencies() {
        int index = viewPager.getCurrentItem();
        if (tabs[index] != null) {
            tabButtons[index].setTag(Boolean.TRUE);
            tabs[index].loadPage(getTabUrl(index));
        }
    }

    @Override
    public void onPageScrolled(int position, float percent, int pixel) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        // Same formula as in the gift page: a full swipe moves the bar by indicator width plus two
        // offsets, about one tab width.
        lp.leftMargin = tabWidth * position + indicatorOffset +
                (int) ((navIndicator.getWidth() + indicatorOffset * 2) * percent);
        navIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        JSBridgeCaller.callbackEvent(tabs[position], "tab_switch", null, false);
        boolean enable;
        // Only the first tab allows the sliding menu; any other position turns it off.
        if (position == 0) {
            enable = true;
        } else if (position == 1) {
            enable = false;
        } else {
            enable = false;
        }
        // Sent with arg1 3; MessagePair carries whether the menu may be used.
        eventBus.sendMessageArg1(MessageType.CHANGED_SLIDING_MENU_CAN_PAUSE, new MessagePair(enable, false), 3);
        // Nudges the newly selected web tab to a vertical scroll of 1.
        tabs[position].scrollTo(0, 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = viewPager.getCurrentItem();
            if (!tabButtons[index].isChecked()) {
                tabButtons[index].setChecked(true);
                selectTab(index, false);
            }
        }
    }

    private void selectTab(int index, boolean notifyBridge) {
        // notifyBridge true forces a reload; false skips a tab that has already been loaded.
        if (!notifyBridge && tabButtons[index].getTag() != null) {
            return;
        }
        tabButtons[index].setTag(Boolean.TRUE);
        tabs[index].loadPage(getTabUrl(index));
    }

    @Override
    public View createView(int pageIndex) {
        // Tab 0 starts loading as soon as it is built and is marked loaded; tab 1 waits for
        // selectTab.
        if (tabs[pageIndex] == null) {
            tabs[pageIndex] = new BrowserTab(context2, new UrlRouterWebViewClient(),
                    AppWebChromeClient.getInstance());

            if (pageIndex == 0) {
                tabButtons[pageIndex].setTag(Boolean.TRUE);
                tabs[pageIndex].loadPage(getTabUrl(pageIndex));
            }
        }
        return tabs[pageIndex];
    }

    /**
     * Any index other than 0 or 1 gives null.
     */
    private String getTabUrl(int index) {
        String tabUrl = null;
        switch (index) {
            case 0:
                tabUrl = baseUrl + "/rank-1.html";
                break;

            case 1:
                tabUrl = baseUrl + "/rank-2.html";
                break;
        }
        return tabUrl;
    }

    @Override
    public void onClick(View v) {
        // The page shown before the tap decides whether the tap reloads: tapping the current tab
        // reloads it, tapping the other one switches pages and loads that tab only if it never
        // was.
        int index = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.rbButton0:
                if (index != 0) {
                    viewPager.setCurrentItem(0, true);
                }
                selectTab(0, index == 0);
                break;

            case R.id.rbButton1:
                if (index != 1) {
                    viewPager.setCurrentItem(1, true);
                }
                selectTab(1, index == 1);
                break;
        }
    }

    @Override
    public void onPackageStateChanged(int bridgeId, String d1, String d2) {
        // This variant has no third data value, so "{}" is passed in its place.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.notifyPackageStateChanged(tab, bridgeId, d1, d2, "{}");
            }
        }
    }

    @Override
    public void callBridge(int bridgeId, String d1, String d2, String d3) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.notifyPackageStateChanged(tab, bridgeId, d1, d2, d3);
            }
        }
    }

    @Override
    public void onSettingsChanged(String jsonStr) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.notifyConfigChanged(tab, jsonStr);
            }
        }
    }

    @Override
    public void updateUserAgent(NetworkState networkState) {
        StringBuilder sb = new StringBuilder(app.getDefaultUserAgent()).append("; ");
        BusinessUtil.appendUserAgent(context2, sb);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                tab.getSettings().setUserAgentString(sb.toString());
            }
        }
    }

    @Override
    public void onMessage(PooledMessage message) {
        super.onMessage(message);
    }

    /**
     * Read by resetScroll to choose the tab to scroll to the top.
     */
    public int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onShow(Object param) {
        super.onShow(param);
        // Tells the sliding menu right away whether it may be used, using the pager's current
        // setting.
        eventBus.sendMessageArg1(MessageType.CHANGED_SLIDING_MENU_CAN_PAUSE, new MessagePair(viewPager.getIsSlidingMenuEnable(), false), 3);

        buildTabUrls(tabUrls);
    }

    /**
     * Indexes outside 0 to 1 are ignored; tabUrls must already be filled by onShow.
     */
    public void loadTab(int index) {
        if (index >= 0 && index < TABS_COUNT) {
            BusinessUtil.loadBrowserTab(index, tabs, tabUrls, context2);
            BusinessUtil.switchTab(index, viewPager, navIndicator, indicatorOffset, tabWidth, tabButtons);
        }
    }

    public boolean isSlidingMenuEnabled() {
        return viewPager.getIsSlidingMenuEnable();
    }

    @Override
    public void destroyWebView() {
        // Each live tab is detached from its parent before destroy, then the pager's listener and
        // adapter are cleared so it no longer calls back into this page.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                ViewGroup tabParent = (ViewGroup) tab.getParent();
                if (tabParent != null) {
                    tabParent.removeView(tab);
                }
                tab.destroy();
            }
        }
        viewPager.setOnPageChangeListener(null);
        viewPager.setAdapter(null);
    }

    @Override
    public void onFollowStateChanged(String key) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.notifyFollowStateChanged(tab, key);
            }
        }
    }

    @Override
    public void resetScroll() {
        int index = getCurrentTabIndex();
        scrollToTop(tabs[index], false);
    }

    @Override
    public void setTouchScrollEnabled(boolean enable) {
    }

    @Override
    public void onAccountStateChanged(String key, String value) {
        // Base handling runs first, then every live tab gets the key and value as a web event.
        super.onAccountStateChanged(key, value);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.callbackEvent(tab, key, value, false);
            }
        }
    }
}
