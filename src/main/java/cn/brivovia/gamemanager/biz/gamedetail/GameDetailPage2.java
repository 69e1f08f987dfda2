/*
 * Game detail screen with two swipeable tabs: a GameDetailPage at position 0 and a CommentPage at
 * position 1. They sit in a two-item CustomViewPager under radio buttons and a sliding indicator.
 * onShow stores the page URL, and BusinessUtil.getTabIndex decides which tab loads it first. The
 * other tab loads on its first selection, and a non-null tag on its radio button records that it
 * has been loaded. Event-bus messages set the header title, rename the tabs, and toggle ViewPager
 * swiping. Swipe toggles are honored only while tab 0 is selected. onHide unregisters from the
 * bus, hides both pages and detaches the adapter.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.CustomViewPager;
import cn.brivovia.gamemanager.biz.base.ui.PageViewFactory;
import cn.brivovia.gamemanager.biz.base.ui.ViewPagerAdapter;
import cn.brivovia.gamemanager.biz.base.webview.WebPageController;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏详情页，包含游戏信息和游戏评论两个可切换的tab
 */
public class GameDetailPage2 extends WebPageController implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, MessageListener {

    private TextView titleView;

    private CustomViewPager viewPager;

    private View indicatorView;

    private RadioButton tabButton0, tabButton1;

    /**
     * tabWidth is half the screen width. indicatorOffset is the left margin that centers the
     * indicator within one tab.
     */
    private int tabWidth, indicatorOffset;

    /**
     * Set by onShow and reused by loadTab when a tab is first opened.
     */
    private String pageUrl;

    /**
     * True while tab 0 is selected. Gates GAME_DETAIL_VIEW_PAGE_CAN_SCROLL messages.
     */
    private boolean scrollEnabled = true;
    private GameDetailPage firstPage;
    private CommentPage secondPage;


    public GameDetailPage2(Context _context) {
        super(_context, R.layout.main_game_details_comment_page);
        // This listener is registered only here, while the two title listeners are added on each
        // onShow. onHide removes all of them.
        eventBus.addListener(MessageType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
        initIndicator();
        initViewPager();
        initTabs();
        initDependencies();

        // createView reuses these pages and creates one only when its field is still null.
        firstPage = new GameDetailPage(_context);
        secondPage = new CommentPage(_context);
    }

    private void initDependencies() {
        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);

        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnSearch).setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    private void initTabs() {
        tabButton0 = (RadioButton) findViewById2(R.id.rbButton0);
        tabButton0.setOnClickListener(this);
        tabButton1 = (RadioButton) findViewById2(R.id.rbButton1);
        tabButton1.setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // The count of 2 matches the two positions createView handles.
        viewPager.setAdapter(new ViewPagerAdapter(2, this));
    }

    private void initIndicator() {
        indicatorView = findViewById2(R.id.topNavIndicator);
        initIndicatorMargin();
    }

    @Override
    public void onTouchScrollEnabled(boolean enabled, WebView whichWebView) {
        // Only the first tab's WebView may switch ViewPager swiping on or off here.
        if (firstPage != null && viewPager != null && firstPage.isSameView(whichWebView)) {
            viewPager.setEnableTouchScrollForViewPager(enabled);
        }
    }


    @Override
    public void onSettingsChanged(String param1) {

    }


    @Override
    public void destroyWebView() {
    }

    @Override
    public void setTouchScrollEnabled(boolean param1) {

    }

    @Override
    public void callBridge(int bizId, String action, String params, String jsCallback) {
    }

    @Override
    public void updateUserAgent(NetworkState state) {

    }

    private void initIndicatorMargin() {
        // Example: a 1080px-wide screen gives tabWidth 540. An indicator width of 120 then gives
        // indicatorOffset (540 - 120) / 2 = 210.
        tabWidth = context2.getResources().getDisplayMetrics().widthPixels / 2;
        int indicatorWidth = context2.getResources().getDimensionPixelSize(
                R.dimen.nav_indicator_width_2_tab_item);
        ViewGroup.MarginLayoutParams indicatorLp = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        indicatorOffset = (tabWidth - indicatorWidth) / 2;
        indicatorLp.leftMargin = indicatorOffset;
        indicatorView.requestLayout();
    }

    @Override
    public void onShow(Object param) {
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        if (param != null) {
            // Compares exact class names, so only a MessagePair itself takes this branch. Any
            // other type is cast to String.
            if (param.getClass().getName().equals(MessagePair.class.getName())) {
                pageUrl = (String) ((MessagePair) param).first;
            } else {
                pageUrl = (String) param;
            }
            // The URL, from either form of param, picks and loads a tab.
            if (pageUrl != null) {
                int tabIndex = BusinessUtil.getTabIndex(pageUrl);
                // 只有评论tab(1)直接打开，其余都先加载第一个tab
                if (tabIndex > 0 && tabIndex < 2) {
                    // Setting the tag marks the tab as loaded, so loadTab will not call onShow for
                    // it again.
                    secondPage.onShow((Object) pageUrl);
                    tabButton1.setTag(true);
                    selectTab(tabIndex);
                } else {
                    // The pager is not moved here. It stays on its current item, which is position
                    // 0 when the page is first shown.
                    firstPage.onShow((Object) pageUrl);
                    tabButton0.setTag(true);
                }
            }
        }
    }

    private void syncTabCheckedState() {
        // Checks the radio button that matches the pager position. Positions other than 0 and 1
        // change nothing.
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (!tabButton0.isChecked()) {
                    tabButton0.setChecked(true);
                }
                break;
            case 1:
                if (!tabButton1.isChecked()) {
                    tabButton1.setChecked(true);
                }
                break;
        }
    }

    public void selectTab(int tabIndex) {
        // The pager moves first, then the checked button and the indicator follow the same index.
        this.viewPager.setCurrentItem(tabIndex);
        syncTabCheckedState();
        moveIndicator(tabIndex);
    }

    private void moveIndicator(int position) {
        ViewGroup.MarginLayoutParams indicatorLp = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        // With tabWidth 540 and offset 210, tab 1 gives a margin of 540 * 1 + 210 = 750.
        indicatorLp.leftMargin = tabWidth * position + indicatorOffset;
        indicatorView.requestLayout();
    }

    @Override
    public void onHide() {
        super.onHide();
        eventBus.removeAllListeners(this);

        if (firstPage != null) {
            firstPage.onHide();
        }
        if (secondPage != null) {
            secondPage.onHide();
        }

        // Detaching the listener and adapter stops page callbacks and view creation after the page
        // is hidden.
        viewPager.setOnPageChangeListener(null);
        viewPager.setAdapter(null);
    }

    @Override
    public void onAccountStateChanged(String action, String data) {
        super.onAccountStateChanged(action, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                // 隐藏键盘
                JsonUtils.hideKeyboard(context2, viewPager.getWindowToken());
                // Hides the keyboard first, then asks the event bus to pop this page.
                eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
                break;
            case R.id.tvHeaderBarTitle:
                // Scrolls the currently visible tab back to the top.
                resetScroll();
                break;
            case R.id.btnSearch:
                PageNavigator.openSearchPage();
                StatReporter.getInstance().countStat("btn_newsearch`xqy``");
                break;
            case R.id.rbButton0:
                viewPager.setCurrentItem(0, true);
                // On tab 0, swiping stays off unless the first page's content re-enables it,
                // either through onTouchScrollEnabled or a GAME_DETAIL_VIEW_PAGE_CAN_SCROLL
                // message.
                viewPager.setForceDisableTouchScroll(true);
                loadTab(0);
                break;
            case R.id.rbButton1:
                viewPager.setCurrentItem(1, true);
                loadTab(1);
                // On the comment tab, swiping is always allowed.
                viewPager.setForceDisableTouchScroll(false);
                break;
        }
    }

    @Override
    public void resetScroll() {
        // Every position other than 0 is treated as the comment tab.
        if (viewPager.getCurrentItem() == 0) {
            firstPage.resetScroll();
        } else {
            secondPage.resetScroll();
        }
    }

    private void loadTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                // A null tag means the tab has not loaded pageUrl yet. The tag is set before
                // onShow, so each tab loads at most once.
                if (tabButton0.getTag() == null) {
                    tabButton0.setTag(true);
                    firstPage.onShow((Object) pageUrl);
                }
                break;
            case 1:
                if (tabButton1.getTag() == null) {
                    tabButton1.setTag(true);
                    secondPage.onShow((Object) pageUrl);
                }
                break;
        }
    }

    @Override
    public View createView(int position) {
        switch (position) {
            case 0:
                if (firstPage == null) {
                    firstPage = new GameDetailPage(context2);
                }
                return firstPage.getRootView();
            case 1:
                if (secondPage == null) {
                    secondPage = new CommentPage(context2);
                }
                return secondPage.getRootView();
        }
        // Only reached for positions beyond the adapter's two items.
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewGroup.MarginLayoutParams indicatorLp = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        // The indicator slides one tab width (indicator width plus both offsets) per page.
        // Example: halfway from 0 to 1 with offset 210 and width 120 gives 210 + (120 + 420) * 0.5
        // = 480.
        indicatorLp.leftMargin = tabWidth * position + indicatorOffset + (int) ((indicatorView.getWidth() + indicatorOffset * 2) * positionOffset);
        indicatorView.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("MainGameDetailPage.onPageSelected==");
        if (position == 0) {
            // Tab 0 forces swiping off and lets CAN_SCROLL messages change it, through
            // scrollEnabled.
            this.viewPager.setForceDisableTouchScroll(true);
            this.viewPager.setNeedObtain(true);
            scrollEnabled = true;
        } else {
            this.viewPager.setForceDisableTouchScroll(false);
            this.viewPager.setNeedObtain(false);
            scrollEnabled = false;
            // Runs on every selection of the comment tab, not just the first one.
            secondPage.initDependencies();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager's idle state, reached after a swipe settles.
        if (state == 0) {
            // 隐藏键盘
            JsonUtils.hideKeyboard(context2, viewPager.getWindowToken());
            switch (this.viewPager.getCurrentItem()) {
                case 0:
                    // The tab loads only when its button was not yet checked, which is the case
                    // after a swipe rather than a button click.
                    if (!tabButton0.isChecked()) {
                        tabButton0.setChecked(true);
                        loadTab(0);
                    }
                    break;
                case 1:
                    if (!tabButton1.isChecked()) {
                        tabButton1.setChecked(true);
                        loadTab(1);
                        this.viewPager.setForceDisableTouchScroll(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMessage(PooledMessage message) {
        switch (message.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                // Only titles sent from the first page's WebView change the header.
                if (firstPage.isSameView((WebView) message.obj2)) {
                    titleView.setText((String) message.obj);
                }
                break;
            case WEBVIEW_EVENT_SET_TAB_TITLE: {
                boolean me1 = firstPage == null ? false : firstPage.isSameView((WebView) message.obj2);
                boolean me2 = secondPage == null ? false : secondPage.isSameView((WebView) message.obj2);
                if (!me1 && !me2) {
                    break;
                }
                try {
                    JSONObject obj = (JSONObject) message.obj;
                    String title = obj.getString("value");
                    if (obj.has("index")) {
                        int index = obj.getInt("index");
                        // Index is 1-based: 1 renames tab 0 and 2 renames tab 1. Any other value
                        // is logged and ignored.
                        if (index < 1 || index > 2) {
                            Logger.error("index is wrong!");
                            break;
                        }
                        if (1 == index) {
                            tabButton0.setText(title);
                        } else {
                            tabButton1.setText(title);
                        }
                        break;
                    }
                    // Without an index, the tab of the page that sent the message is renamed.
                    if (me1) {
                        tabButton0.setText(title);
                    } else {
                        tabButton1.setText(title);
                    }
                } catch (Exception e) {
                    // A missing "value", or a non-JSON obj, is caught here and leaves the titles
                    // unchanged.
                    e.printStackTrace();
                }
                break;
            }

            case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL: {
                JSONObject obj = (JSONObject) message.obj;
                // Ignored while the comment tab is selected, because scrollEnabled is then false.
                if (scrollEnabled && obj.has("isDisable")) {
                    boolean isDisable = false;
                    try {
                        isDisable = obj.getBoolean("isDisable");
                        this.viewPager.setForceDisableTouchScroll(isDisable); //如果设置了true，ViewPager不能使用左右滑动；
                        Logger.debug(isDisable + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            default:
                // Message types not handled here go to WebPageController.
                super.onMessage(message);
        }
    }
}
