/*
 * Shows a game's gift area as a header bar plus four web tabs in a swipeable pager, each tab a
 * BrowserTab created lazily and loaded from a URL built off the HTML root. onShow copies the
 * incoming URL's query string onto all four tab URLs, loads the first tab and can jump to another
 * tab that BusinessUtil finds in that URL. Tab buttons, pager swipes and PAGE_SWITCH_TAB messages
 * all go through selectTab, which keeps a Boolean tag on each button to mark tabs already loaded.
 * Page scrolls slide the indicator bar under the buttons, and account, gift, follow and package
 * events are forwarded to every live, undestroyed tab through JSBridgeCaller. onHide unregisters
 * the listeners that onShow added and destroys the tabs.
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
import cn.brivovia.gamemanager.biz.base.ui.CustomViewPager;
import cn.brivovia.gamemanager.biz.base.ui.PageViewFactory;
import cn.brivovia.gamemanager.biz.base.ui.ViewPagerAdapter;
import cn.brivovia.gamemanager.biz.base.webview.WebPageController;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPage extends WebPageController implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory {
    /**
     * 礼包的四个Tab
     */
    private static final int TABS_COUNT = 4;

    /**
     * Pager whose touch swiping is switched off on the first page and on again on the others; see
     * onPageSelected.
     */
    private CustomViewPager viewPager;

    /**
     * Bar under the tab buttons; its left margin is recomputed on every scroll step.
     */
    private View navIndicator;

    /**
     * One slot per page, null until ensureTab creates that tab.
     */
    private BrowserTab[] tabs;

    /**
     * A non-null tag on a button means its tab's URL has been loaded at least once.
     */
    private RadioButton[] tabButtons;

    /**
     * Filled by buildTabUrls in onShow; before that the slots are null.
     */
    private String[] tabUrls;

    /**
     * Screen width divided by TABS_COUNT, in pixels.
     */
    private int tabWidth;

    /**
     * Gap that centers the indicator within one tab's width.
     */
    private int indicatorOffset;

    private TextView titleView;

    private Resources resources;

    /**
     * HTML root from PageNavigator, read at the end of the constructor; tab URLs are built on top
     * of it.
     */
    protected String baseUrl;

    /**
     * Initially 0; used as the tab to load and focus in onShow and to work out the indicator's
     * starting margin.
     */
    private int selectedIndex = 0;
    /**
     * True only while the first page is selected; GAME_DETAIL_VIEW_PAGE_CAN_SCROLL messages are
     * ignored otherwise.
     */
    private boolean canScroll = true;


    public GiftPage(Context context) {
        super(context, R.layout.netgame_gift_page);
        tabs = new BrowserTab[TABS_COUNT];
        tabButtons = new RadioButton[TABS_COUNT];
        tabUrls = new String[TABS_COUNT];

        // Registered once here rather than in onShow, so onHide does not remove it.
        this.eventBus.addListener(MessageType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);

        resources = context.getResources();

        // Tapping the title scrolls the current tab back to the top; see onClick.
        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(this);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);

        findViewById2(R.id.btnSearch).setOnClickListener(this);

        // The indicator is set up first because updateIndicatorLayout also sets tabWidth and
        // indicatorOffset, which the scroll handlers use.
        initNavIndicator();
        initViewPager();
        initDependencies();

        // Read after the pager is set up; tab URLs that use it are built only in onShow.
        baseUrl = PageNavigator.getHtmlRootUrl(context2);
    }

    @Override
    public void onShow(Object param) {
        // These three listeners are removed again in onHide, so they are active only while the
        // page is shown.
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);

        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);

        eventBus.addListener(MessageType.PAGE_SWITCH_TAB, this);

        // param is the page URL as a String; with null, no URLs are built and nothing is loaded
        // here.
        if (param != null) {
            String url = (String) param;

            String queryPart;
            // The query keeps its leading '?', so "…/gift?id=7" gives "?id=7" and tab 0 becomes
            // baseUrl + "/gift-1.html?id=7".
            int index = url.indexOf('?');
            if (index != -1) {
                queryPart = url.substring(index);
            } else {
                queryPart = "";
            }

            buildTabUrls(tabUrls, queryPart);

            // With notifyBridge true this creates the tab if needed and loads its URL even when it
            // was loaded before.
            selectTab(selectedIndex, true);

            if (tabs[selectedIndex] != null) {
                tabs[selectedIndex].loadPage(tabUrls[selectedIndex]);
                tabButtons[selectedIndex].setTag(Boolean.TRUE);
                tabButtons[selectedIndex].setChecked(true);
                viewPager.setCurrentItem(selectedIndex, true);
            }
            // BusinessUtil finds a tab index in the same URL; only 1 to 3 are acted on, since 0 is
            // the tab already loaded above.
            int index1 = BusinessUtil.getTabIndex((String) param);
            if (index1 > 0 && index1 < 4) {
                BusinessUtil.loadBrowserTab(index1, tabs, tabUrls, context2);
                BusinessUtil.switchTab(index1, viewPager, navIndicator, indicatorOffset, tabWidth, tabButtons);
            }
        }
        // When param is null, the slot 0 tab may not exist yet.
        if (tabs[selectedIndex] != null) {
            tabs[selectedIndex].requestFocus();
        }
    }

    /**
     * Fills all four slots with the same query suffix, in tab order gift-1 to gift-4.
     */
    protected void buildTabUrls(String tabUrls[], String queryPart) {
        tabUrls[0] = baseUrl + "/gift-1.html" + queryPart;
        tabUrls[1] = baseUrl + "/gift-2.html" + queryPart;
        tabUrls[2] = baseUrl + "/gift-3.html" + queryPart;
        tabUrls[3] = baseUrl + "/gift-4.html" + queryPart;
    }

    @Override
    public void onHide() {
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);

        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);

        eventBus.removeListener(MessageType.PAGE_SWITCH_TAB, this);

        // Each live tab is detached from its parent before destroy so the pager no longer holds a
        // destroyed view.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                ViewGroup tabParent = (ViewGroup) tab.getParent();
                if (tabParent != null) {
                    tabParent.removeView(tab);
                }
                tab.destroy();
            }
        }
    }

    /**
     * Button i in the layout is taken as the button for tab i; onClick relies on that order.
     */
    private void initDependencies() {
        tabButtons[0] = (RadioButton) findViewById2(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);

        tabButtons[1] = (RadioButton) findViewById2(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);

        tabButtons[2] = (RadioButton) findViewById2(R.id.rbButton2);
        tabButtons[2].setOnClickListener(this);

        tabButtons[3] = (RadioButton) findViewById2(R.id.rbButton3);
        tabButtons[3].setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // The adapter gets this page as its PageViewFactory, so pages are built through
        // createView.
        viewPager.setAdapter(new ViewPagerAdapter(TABS_COUNT, this));
    }

    private void initNavIndicator() {
        navIndicator = findViewById2(R.id.topNavIndicator);
        updateIndicatorLayout();
    }

    /**
     * Example: a 1080-pixel-wide screen gives tabWidth 270; if the indicator is 90 pixels wide,
     * indicatorOffset is (270 - 90) / 2 = 90 and tab 0 puts the bar at left margin 90.
     */
    private void updateIndicatorLayout() {
        tabWidth = context2.getResources().getDisplayMetrics().widthPixels / TABS_COUNT;
        int w = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        lp.width = w;
        indicatorOffset = (tabWidth - w) / 2;
        lp.leftMargin = indicatorOffset + tabWidth * selectedIndex;
        navIndicator.requestLayout();
    }

    @Override
    public void onMessage(PooledMessage message) {
        switch (message.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                // Only the selected tab may change the header title; obj2 is the sending tab,
                // compared by identity.
                if (message.obj2 == tabs[selectedIndex]) {
                    titleView.setText((String) message.obj);
                }
                break;
            case WEBVIEW_EVENT_SET_TAB_TITLE: {
                // Titles are accepted only from one of this page's own tabs.
                int tabIndex = findTabIndex(message);
                if (tabIndex >= 0) {
                    try {
                        String title = ((JSONObject) message.obj).getString("value");
                        // A 1-based "index" in the JSON sends the title to that button instead of
                        // the sender's; without one, parseTabIndex gives -1 and the sender's own
                        // button is used.
                        int groupIndex = parseTabIndex(message);
                        if (-1 != groupIndex) {
                            tabButtons[groupIndex].setText(title);
                        } else {
                            tabButtons[tabIndex].setText(title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case PAGE_SWITCH_TAB: {
                try {
                    int tabIndex = parseTabIndex(message);
                    if (-1 != tabIndex) {
                        // When the pager is already on that tab, notifyBridge is true and the tab
                        // reloads; otherwise it loads only if it never has.
                        selectTab(tabIndex, viewPager.getCurrentItem() == tabIndex);
                        viewPager.setCurrentItem(tabIndex, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL:
                JSONObject data = (JSONObject) message.obj;
                // Web pages can lock or unlock swiping only while the first page is shown.
                if (canScroll && data.has("isDisable")) {
                    try {
                        boolean isDisable = data.getBoolean("isDisable");
                        viewPager.setForceDisableTouchScroll(isDisable);
                        Logger.debug("" + isDisable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                super.onMessage(message);
                break;
        }
    }

    // 将消息中从1开始的index转换为从0开始的下标，无index或无效时返回-1
    private int parseTabIndex(PooledMessage message) {
        // With no "index" key this stays 0 and the method returns -1; an exception before the key
        // is read does the same.
        int groupIndex = 0;
        try {
            JSONObject data = (JSONObject) message.obj;
            if (data.has("index")) {
                groupIndex = data.getInt("index");
                // Out-of-range values are logged and rejected, so callers never index past the
                // four buttons.
                if (groupIndex < 1 || groupIndex > 4) {
                    Logger.error("index is wrong!");
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIndex - 1;
    }

    /**
     * Matches the sender by identity; gives -1 when the message did not come from any of the tabs.
     */
    private int findTabIndex(PooledMessage message) {
        int index = -1;
        for (int i = 0; i < TABS_COUNT; i++) {
            if (message.obj2 == tabs[i]) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void onPageScrolled(int position, float percent, int pixel) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        // The term (indicator width + 2 * offset) is close to one tab width, so a full swipe moves
        // the bar one tab over. Example: tabWidth 270, offset 90, indicator 90, position 1,
        // percent 0.5 gives 270 + 90 + 135 = 495.
        lp.leftMargin = tabWidth * position + indicatorOffset
                + (int) ((navIndicator.getWidth() + indicatorOffset * 2) * percent);
        navIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        // The newly shown page's web content is told about the switch through the "tab_switch"
        // event.
        JSBridgeCaller.callbackEvent(tabs[position], "tab_switch", null, false);
        // On the first page the pager's own touch swiping is forced off and canScroll lets its web
        // content set that lock through GAME_DETAIL_VIEW_PAGE_CAN_SCROLL; on other pages swiping
        // is on and such messages are ignored.
        if (position == 0) {
            viewPager.setForceDisableTouchScroll(true);
            viewPager.setNeedObtain(true);
            canScroll = true;
        } else {
            viewPager.setForceDisableTouchScroll(false);
            viewPager.setNeedObtain(false);
            canScroll = false;
        }
        if (tabs[position] != null) {
            tabs[position].scrollTo(0, 4);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a swipe settles, the radio button is brought in line with the page and the tab is
        // loaded if it never was.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = viewPager.getCurrentItem();
            if (!tabButtons[index].isChecked()) {
                tabButtons[index].setChecked(true);
                selectTab(index, false);
            }
        }
    }

    /**
     * notifyBridge true forces a reload; false loads only a tab whose button has no tag yet.
     */
    private void selectTab(int index, boolean notifyBridge) {

        if (!notifyBridge && tabButtons[index].getTag() != null) {
            return;
        }
        ensureTab(index);
        tabButtons[index].setTag(Boolean.TRUE);
        tabs[index].loadPage(tabUrls[index]);

    }

    @Override
    public View createView(int pageIndex) {
        ensureTab(pageIndex);
        return tabs[pageIndex];
    }

    private void ensureTab(int pageIndex) {
        if (tabs[pageIndex] == null) {
            tabs[pageIndex] = new BrowserTab(context2, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
            // Only tab 0 starts loading as soon as it is created; other tabs wait for selectTab.
            if (pageIndex == 0) {
                tabButtons[pageIndex].setTag(Boolean.TRUE);
                tabs[pageIndex].loadPage(tabUrls[pageIndex]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                PageNavigator.openSearchPage();
                StatReporter.getInstance().countStat("btn_newsearch`lby``");
                break;

            case R.id.btnHeaderBarBack:
                // Sent with arg1 3 and no object to pop this page.
                eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
                break;

            case R.id.tvHeaderBarTitle:
                resetScroll();
                break;

            // Tapping the button of the page already shown reloads it, because selectTab then gets
            // notifyBridge true.
            case R.id.rbButton0:
                selectTab(0, viewPager.getCurrentItem() == 0);
                viewPager.setCurrentItem(0, true);
                StatReporter.getInstance().countStat("tab_gift`fhzx``");
                break;

            case R.id.rbButton1:
                selectTab(1, viewPager.getCurrentItem() == 1);
                viewPager.setCurrentItem(1, true);
                StatReporter.getInstance().countStat("tab_gift`qlb``");
                break;

            case R.id.rbButton2:
                selectTab(2, viewPager.getCurrentItem() == 2);
                viewPager.setCurrentItem(2, true);
                StatReporter.getInstance().countStat("tab_gift`jhm``");
                break;

            case R.id.rbButton3:
                selectTab(3, viewPager.getCurrentItem() == 3);
                viewPager.setCurrentItem(3, true);
                StatReporter.getInstance().countStat("tab_gift`chx``");
                break;
        }
    }

    @Override
    public void onAccountStateChanged(String key, String value) {
        super.onAccountStateChanged(key, value);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                Logger.debug("notifyAccountStatusChange :" + value);
                JSBridgeCaller.callbackEvent(tab, key, value, false);
            }
        }
    }

    @Override
    public void onGiftStateChanged(String tabName) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.notifyGiftStateChanged(tab, tabName);
            }
        }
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
    public void onSettingsChanged(String jsonStr) {
    }

    /**
     * canResponse is reset to true for each slot, so every live tab is checked and only the first
     * tab is left out, when the pager is on page 0.
     */
    @Override
    public void callBridge(int bridgeId, String d1, String d2, String d3) {
        for (int i = 0; i < tabs.length; i++) {
            BrowserTab tab = tabs[i];
            boolean canResponse = true;
            if (canResponse && tab != null && !tab.isDestroyed()) {
                // 当前停留在第一页时，第一个Tab不接收通知
                canResponse = viewPager.getCurrentItem() == 0 && i == 0;
                if (!canResponse) {
                    JSBridgeCaller.notifyPackageStateChanged(tab, bridgeId, d1, d2, d3);
                }
            }
        }
    }

    @Override
    public void destroyWebView() {
    }

    @Override
    public void updateUserAgent(NetworkState networkState) {
        // The agent string is built once, the default agent plus "; " and BusinessUtil's
        // additions, then set on every live tab.
        StringBuilder sb = new StringBuilder(app.getDefaultUserAgent()).append("; ");
        BusinessUtil.appendUserAgent(context2, sb);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                tab.getSettings().setUserAgentString(sb.toString());
            }
        }
    }

    @Override
    public void setTouchScrollEnabled(boolean enable) {
    }

    @Override
    public void resetScroll() {
        // Scrolls whichever tab the pager shows, not selectedIndex.
        int index = viewPager.getCurrentItem();
        scrollToTop(tabs[index], false);
    }
}
