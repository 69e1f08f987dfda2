/*
 * Runs a three-tab web page in which each tab is a BrowserTab, created lazily, shown in a
 * ViewPager, with a row of radio buttons and a sliding indicator above it. onShow builds the three
 * tab URLs from the query string of the incoming URL and loads the first tab. If that URL names a
 * later tab, onShow also loads and switches to it. A non-null tag on a radio button marks its
 * tab's page as requested, so selectTab loads each page once unless forced. Title and tab-title
 * messages arrive over the event bus between onShow and onHide, and onHide also removes and
 * destroys every live tab.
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

import org.json.JSONObject;

public class CategoryDetailPage extends WebPageController implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PageViewFactory {

    private View navIndicator;

    private ViewPager viewPager;

    /**
     * Slots stay null until createTab fills them, from the pager adapter or from selectTab. The
     * length of 3 sizes the button and URL arrays.
     */
    private BrowserTab[] tabs = new BrowserTab[3];

    /**
     * A button's tag is set to true once its tab's page load has been requested, and selectTab
     * reads it to skip repeat loads.
     */
    private RadioButton[] tabButtons = new RadioButton[tabs.length];

    private String[] tabUrls = new String[tabs.length];

    private Resources resources;

    private TextView titleView;

    /**
     * tabWidth is a third of the screen width, and indicatorOffset is the margin that centres the
     * indicator inside one tab; both are set in layoutIndicator.
     */
    private int tabWidth;
    private int indicatorOffset;
    private int selectedIndex = 0;

    protected String baseUrl;

    /**
     * The indicator and pager are set up before the buttons. The tab URLs are not built until
     * onShow, after baseUrl is known.
     */
    public CategoryDetailPage(Context context) {
        super(context, R.layout.main_category_detail_page);

        resources = context.getResources();

        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(this);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnSearch).setOnClickListener(this);

        initIndicator();
        initViewPager();
        initDependencies();

        baseUrl = PageNavigator.getHtmlRootUrl(context2);
    }

    @Override
    public void onShow(Object args) {
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);

        if (args != null) {
            String url = (String) args;
            String paramString = "";
            // The query part keeps its '?'. For example ".../list?id=5" gives "?id=5", which is
            // appended to every tab URL, and a URL without '?' adds nothing.
            int qIndex = url.indexOf('?');
            if (qIndex != -1) {
                paramString = url.substring(qIndex);
            }
            buildTabUrls(tabUrls, paramString);
            selectTab(selectedIndex, true);
            // Marks the first button as loaded and checked and moves the pager to it, so button,
            // page and indicator agree.
            if (tabs[selectedIndex] != null) {
                tabs[selectedIndex].loadPage(tabUrls[selectedIndex]);
                tabButtons[selectedIndex].setTag(true);
                tabButtons[selectedIndex].setChecked(true);
                viewPager.setCurrentItem(selectedIndex, true);
            }

            // the URL may ask for another tab than the first one
            int index = BusinessUtil.getTabIndex((String) args);
            // Index 0 is already shown above, and values outside 1..2 are ignored.
            if (index > 0 && index < tabs.length) {
                BusinessUtil.loadBrowserTab(index, tabs, tabUrls, context2);
                BusinessUtil.switchTab(index, viewPager, navIndicator, indicatorOffset, tabWidth, tabButtons);
            }
        }
    }

    /**
     * Fills all three slots; paramString is either empty or starts with '?'.
     */
    protected void buildTabUrls(String[] tabUrls, String paramString) {
        tabUrls[0] = baseUrl + "/category/detail-1.html" + paramString;
        tabUrls[1] = baseUrl + "/category/detail-2.html" + paramString;
        tabUrls[2] = baseUrl + "/category/detail-3.html" + paramString;
    }

    @Override
    public void onHide() {
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);

        // Each live tab is detached from its parent before destroy. Destroyed tabs stay in the
        // array, so the loops that broadcast to tabs skip them through isDestroyed.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                ViewGroup parent = (ViewGroup) tab.getParent();
                if (parent != null) {
                    parent.removeView(tab);
                }
                tab.destroy();
            }
        }
    }

    private void initDependencies() {
        tabButtons[0] = (RadioButton) findViewById2(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (RadioButton) findViewById2(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2] = (RadioButton) findViewById2(R.id.rbButton2);
        tabButtons[2].setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new ViewPagerAdapter(tabs.length, this));
    }

    private void initIndicator() {
        navIndicator = findViewById2(R.id.topNavIndicator);
        layoutIndicator();
    }

    private void layoutIndicator() {
        tabWidth = context2.getResources().getDisplayMetrics().widthPixels / tabs.length;
        int indicatorWidth = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        lp.width = indicatorWidth;
        // Example: on a 1080 px wide screen tabWidth is 360; an indicator 120 wide gives offset
        // (360-120)/2 = 120, so tab 1's indicator sits at 120 + 360 = 480.
        indicatorOffset = (tabWidth - indicatorWidth) / 2;
        lp.leftMargin = indicatorOffset + selectedIndex * tabWidth;
        navIndicator.requestLayout();
    }

    @Override
    public void onMessage(PooledMessage msg) {
        switch (msg.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                // The header title changes only when the sender is the tab at selectedIndex, so
                // other tabs cannot overwrite it.
                if (msg.obj2 == tabs[selectedIndex]) {
                    titleView.setText((String) msg.obj);
                }
                break;

            case WEBVIEW_EVENT_SET_TAB_TITLE:
                int tabIndex = 0;
                boolean found = false;
                // Finds the sending tab by identity; messages from views outside this page leave
                // found false and are dropped.
                for (int i = 0; i < tabs.length; i++) {
                    if (msg.obj2 == tabs[i]) {
                        tabIndex = i;
                        found = true;
                    }
                }

                if (found) {
                    try {
                        JSONObject value = (JSONObject) msg.obj;
                        String title = value.getString("value");
                        // An "index" in the payload names the button to rename instead of the
                        // sender's own. For example, index 2 renames tabButtons[1]. A bad index
                        // logs and leaves the switch, and a missing "value" throws and is caught
                        // below.
                        if (value.has("index")) {
                            // "index" is 1-based
                            int rbIndex = value.getInt("index");
                            if ((rbIndex < 1) || (rbIndex > tabs.length)) {
                                Logger.error("index is wrong!");
                                break;
                            } else {
                                tabButtons[rbIndex - 1].setText(title);
                            }
                        } else {
                            tabButtons[tabIndex].setText(title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                super.onMessage(msg);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        // The term multiplied by positionOffset equals one tabWidth when the indicator's width
        // matches its layout width. Example: position 0, offset 0.5, tabWidth 360, width 120,
        // offset 120 gives 120 + 360 × 0.5 = 300, halfway between 120 and 480.
        lp.leftMargin = position * tabWidth + indicatorOffset + (int) ((navIndicator.getWidth() + 2 * indicatorOffset) * positionOffset);
        navIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        // Tells the script in the newly selected tab that it has been switched to.
        JSBridgeCaller.callbackEvent(tabs[position], "tab_switch", null, false);

        if (tabs[position] != null) {
            tabs[position].scrollTo(0, 4);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a swipe settles, the button of the page now shown is checked and its page is loaded
        // if it was never requested.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = viewPager.getCurrentItem();
            if (!tabButtons[index].isChecked()) {
                tabButtons[index].setChecked(true);
                selectTab(index, false);
            }
        }
    }

    private void selectTab(int index, boolean force) {
        // Loads when forced or when the button's tag shows no earlier request; the tag is set
        // before loading so repeat calls do nothing.
        if (force || tabButtons[index].getTag() == null) {
            createTab(index);
            tabButtons[index].setTag(true);
            tabs[index].loadPage(tabUrls[index]);
        }
    }

    @Override
    public View createView(int position) {
        createTab(position);
        return tabs[position];
    }

    /**
     * Only tab 0 starts loading as soon as it is created; other tabs stay blank until selectTab
     * loads them.
     */
    private void createTab(int index) {
        if (tabs[index] == null) {
            // Each tab gets its own routing client, and all share one chrome client instance.
            tabs[index] = new BrowserTab(context2, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
            if (index == 0) {
                tabButtons[index].setTag(true);
                tabs[index].loadPage(tabUrls[index]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                // Asks the event bus to pop this page; the page itself does nothing else here.
                eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
                break;
            case R.id.tvHeaderBarTitle:
                resetScroll();
                break;
            case R.id.btnSearch:
                PageNavigator.openSearchPage();
                StatReporter.getInstance().countStat("btn_newsearch`lby``");
                break;
            case R.id.rbButton0:
                // Tapping the button of the tab already on screen forces a reload; tapping another
                // tab loads it only if it was never loaded, then pages to it.
                selectTab(0, viewPager.getCurrentItem() == 0);
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.rbButton1:
                selectTab(1, viewPager.getCurrentItem() == 1);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.rbButton2:
                selectTab(2, viewPager.getCurrentItem() == 2);
                viewPager.setCurrentItem(2, true);
                break;
        }
    }

    @Override
    public void onSettingsChanged(String key) {
    }

    @Override
    public void callBridge(int action, String param1, String param2, String param3) {
        // Forwards the package state change to every live tab through the bridge.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.notifyPackageStateChanged(tab, action, param1, param2, param3);
            }
        }
    }

    @Override
    public void updateUserAgent(NetworkState netState) {
        // The agent string is built once from the app default plus the business suffix, then
        // applied to every live tab.
        StringBuilder builder = new StringBuilder(app.getDefaultUserAgent());
        builder.append("; ");
        BusinessUtil.appendUserAgent(context2, builder);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                tab.getSettings().setUserAgentString(builder.toString());
            }
        }
    }

    @Override
    public void onFollowStateChanged(String param) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.notifyFollowStateChanged(tab, param);
            }
        }
    }

    @Override
    public void destroyWebView() {
    }

    @Override
    public void resetScroll() {
        // Scrolls the page at the pager's current position, which may differ from selectedIndex
        // after a swipe.
        int index = viewPager.getCurrentItem();
        scrollToTop(tabs[index], false);
    }

    @Override
    public void setTouchScrollEnabled(boolean enabled) {
    }

    @Override
    public void onAccountStateChanged(String param1, String param2) {
        // The parent's handling runs first; then each live tab receives param1 as the event name
        // and param2 as its data.
        super.onAccountStateChanged(param1, param2);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JSBridgeCaller.callbackEvent(tab, param1, param2, false);
            }
        }
    }
}
