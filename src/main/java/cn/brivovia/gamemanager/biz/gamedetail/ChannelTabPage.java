/*
 * Hosts a three-tab pager of web pages, each a BrowserTab created on demand by createView and
 * loaded from a fixed path under the HTML root URL. The constructor registers the title listeners,
 * lays out the sliding indicator, installs the adapter, binds the three radio buttons and builds
 * the URLs. onHide unregisters the listeners, and destroyWebView tears the tabs down. Button taps
 * and settled swipes both go through loadTab, which loads a page only while its button has no tag.
 * onPageSelected recolours the buttons so that the selected one is orange. Configuration, package,
 * account and user-agent changes are pushed to every created tab that is not destroyed.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import org.json.JSONObject;

public class ChannelTabPage extends WebPageController
        implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory {
    private View navIndicator;
    private CustomViewPager viewPager;
    private int tabWidth;
    private int indicatorOffset;
    /**
     * Slot i is pager page i; createView fills it, and loadTab expects it to be filled already.
     */
    private BrowserTab[] tabs = new BrowserTab[3];
    private RadioButton[] tabButtons = new RadioButton[3];
    /**
     * Built at the end of the constructor from the root URL.
     */
    private String[] tabUrls = new String[3];
    private Resources resources;
    private TextView titleView;

    public ChannelTabPage(Context paramContext) {
        super(paramContext, R.layout.main_game_channel_page);
        // Title listeners stay registered from construction until onHide.
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        resources = context2.getResources();
        titleView = ((TextView) findViewById2(R.id.tvHeaderBarTitle));
        titleView.setOnClickListener(this);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        bindIndicator();
        bindViewPager();

        // Binds the three tab radio buttons and colours tab 0 as the initial selection.
        initDependencies();
        String str = PageNavigator.getHtmlRootUrl(context2);
        tabUrls[0] = (str + "/simpleforum-1.html");
        tabUrls[1] = (str + "/simpleforum-2.html");
        tabUrls[2] = (str + "/simpleforum-3.html");
    }

    @Override
    public void onHide() {
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
    }

    @Override
    public void onShow(Object paramObject) {
        if ((paramObject != null) && ((paramObject instanceof String))) {
            int i = BusinessUtil.getTabIndex((String) paramObject);
            // Only indices 1 and 2 reach the helpers; 0 or any out-of-range value leaves the pager
            // as it is.
            if ((i > 0) && (i < 3)) {
                BusinessUtil.loadBrowserTab(i, tabs, tabUrls, context2);
                BusinessUtil.switchTab(i, viewPager, navIndicator, indicatorOffset,
                        tabWidth, tabButtons);
            }
        }
    }

    private void initDependencies() {
        RadioButton localRadioButton = (RadioButton) findViewById2(R.id.rbButton0);
        localRadioButton.setOnClickListener(this);
        tabButtons[0] = localRadioButton;
        localRadioButton = (RadioButton) findViewById2(R.id.rbButton1);
        localRadioButton.setOnClickListener(this);
        tabButtons[1] = localRadioButton;
        localRadioButton = (RadioButton) findViewById2(R.id.rbButton2);
        localRadioButton.setOnClickListener(this);
        tabButtons[2] = localRadioButton;
        tabButtons[0].setTextColor(resources.getColor(R.color.tab_orange));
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
        // Example: a 1080 px screen gives tabWidth 360; with a 120 px dimension the offset is (360
        // - 120) / 2 = 120. Only the margin is set here, so the bar keeps the width given by its
        // layout.
        tabWidth = (context2.getResources().getDisplayMetrics().widthPixels / tabs.length);
        int i = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
        ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorOffset = ((tabWidth - i) / 2);
        localMarginLayoutParams.leftMargin = indicatorOffset;
        navIndicator.requestLayout();
    }

    @Override
    public void onTouchScrollEnabled(boolean paramBoolean, WebView paramWebView) {
        // Lets a web page switch pager swiping on or off; the null check covers calls made before
        // viewPager is assigned.
        if (viewPager != null)
            viewPager.setEnableTouchScrollForViewPager(paramBoolean);
    }

    @Override
    public void onMessage(PooledMessage paramPooledMessage) {
        switch (paramPooledMessage.type) {
            default:
                super.onMessage(paramPooledMessage);
                return;
            case WEBVIEW_EVENT_SET_TITLE:
                // Only tab 0's title reaches the header.
                if (paramPooledMessage.obj2 == tabs[0]) {
                    titleView.setText((String) paramPooledMessage.obj);
                    return;
                }
                return;
            case WEBVIEW_EVENT_SET_TAB_TITLE:
                boolean bool = false;
                int k = 0;
                int i = 0;
                int j = tabs.length;
                // Identifies the sending tab by reference; unknown senders are ignored.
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
                        // A 1-based index from 1 to 3 targets that button (3 sets tabButtons[2]);
                        // without an index the sender's own button is renamed.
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
        }
    }


    @Override
    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
        ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        // Moves the bar from the current tab toward the next one by the swipe fraction. Example
        // with tabWidth 360, offset 120 and a 120 px bar, at position 1 with fraction 0.25: 360 +
        // 120 + (120 + 240) * 0.25 = 570.
        localMarginLayoutParams.leftMargin = (paramInt1 * tabWidth + indicatorOffset + (int) ((navIndicator.getWidth() + 2 * indicatorOffset) * paramFloat));
        navIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int paramInt) {
        // Every button is reset to light black first, so only the selected one ends up orange.
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setTextColor(resources.getColor(R.color.light_black));
        }
        tabButtons[paramInt].setTextColor(resources.getColor(R.color.tab_orange));
    }

    @Override
    public void onPageScrollStateChanged(int paramInt) {
        // On idle (state 0) the settled page's button is checked, and its page is loaded if its
        // tag is still empty.
        if (paramInt == 0) {
            int i = viewPager.getCurrentItem();
            if (!tabButtons[i].isChecked()) {
                tabButtons[i].setChecked(true);
                loadTab(i);
            }
        }
    }

    private void loadTab(int paramInt) {
        // The tag marks a loaded page; tabs[paramInt] must already exist, because this method
        // never creates it.
        if (tabButtons[paramInt].getTag() == null) {
            tabButtons[paramInt].setTag(Boolean.TRUE);
            tabs[paramInt].loadPage(tabUrls[paramInt]);
        }
    }

    @Override
    public View createView(int position) {
        // The tab is created on first request and reused after that; only tab 0 loads at once, and
        // its tag is set so that loadTab(0) will not load it again.
        if (tabs[position] == null) {
            tabs[position] = new BrowserTab(context2, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
            if (position == 0) {
                tabButtons[position].setTag(Boolean.TRUE);
                tabs[position].loadPage(tabUrls[position]);
            }
        }

        return tabs[position];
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
                resetScroll();
                return;
            case R.id.rbButton0:
                // Here the pager moves before loadTab, and loadTab never reloads, so tapping the
                // tab that is already shown loads nothing new.
                viewPager.setCurrentItem(0, true);
                loadTab(0);
                return;
            case R.id.rbButton1:
                viewPager.setCurrentItem(1, true);
                loadTab(1);
                return;
            // rbButton2 leaves the switch and reaches the two lines below, which select and load
            // the third tab; every other case returns first.
            case R.id.rbButton2:
        }
        viewPager.setCurrentItem(2, true);
        loadTab(2);
    }

    @Override
    public void onSettingsChanged(String paramString) {
        // Pushes the new configuration string to every live tab.
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if ((localBrowserTab != null) && (!localBrowserTab.isDestroyed())) {
                JSBridgeCaller.notifyConfigChanged(localBrowserTab, paramString);
            }
        }
    }

    @Override
    public void callBridge(int paramInt, String paramString1, String paramString2, String paramString3) {
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if ((localBrowserTab != null) && (!localBrowserTab.isDestroyed())) {
                JSBridgeCaller.notifyPackageStateChanged(localBrowserTab, paramInt, paramString1, paramString2, paramString3);
            }
        }
    }

    @Override
    public void updateUserAgent(NetworkState paramNetworkState) {
        // The default agent plus "; " plus whatever BusinessUtil appends is applied to all live
        // tabs.
        StringBuilder localStringBuilder = new StringBuilder(app.getDefaultUserAgent()).append("; ");
        BusinessUtil.appendUserAgent(context2, localStringBuilder);
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if ((localBrowserTab != null) && (!localBrowserTab.isDestroyed())) {
                localBrowserTab.getSettings().setUserAgentString(localStringBuilder.toString());
            }
        }
    }

    @Override
    public void destroyWebView() {
        // Each created tab is removed from its parent before destroy, so no destroyed WebView
        // stays attached to the layout.
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if (localBrowserTab != null) {
                ViewGroup localViewGroup = (ViewGroup) localBrowserTab.getParent();
                if (localViewGroup != null) {
                    localViewGroup.removeView(localBrowserTab);
                }
                localBrowserTab.destroy();
            }
        }
    }

    @Override
    public void resetScroll() {
        int i = viewPager.getCurrentItem();
        // Only the visible tab is scrolled to the top.
        scrollToTop(tabs[i], false);
    }

    @Override
    public void setTouchScrollEnabled(boolean paramBoolean) {
    }

    @Override
    public void onAccountStateChanged(String paramString1, String paramString2) {
        // The base class handles the change first; then both strings go to every live tab as a
        // bridge callback event.
        super.onAccountStateChanged(paramString1, paramString2);
        BrowserTab[] arrayOfBrowserTab = tabs;
        int i = tabs.length;
        for (int j = 0; j < i; j++) {
            BrowserTab localBrowserTab = arrayOfBrowserTab[j];
            if ((localBrowserTab != null) && (!localBrowserTab.isDestroyed())) {
                JSBridgeCaller.callbackEvent(localBrowserTab, paramString1, paramString2, false);
            }
        }
    }
}
