/*
 * Hosts three child pages, play, download manager and upgrade, in a ViewPager with matching radio
 * tab buttons and a sliding indicator bar under them. Tab clicks set the pager item; pager
 * callbacks move the indicator, re-check the matching button, record a stat and broadcast whether
 * the sliding menu may pause. The child pages are created in onShow, so the lifecycle forwards,
 * createView and resetScroll rely on onShow having run first. Count messages from the event bus
 * relabel the download and upgrade tabs with a highlighted number.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.PageViewFactory;
import cn.brivovia.gamemanager.biz.base.ui.ViewPagerAdapter;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

public class MyGamesPage extends BaseWebPage implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, MessageListener {

    private View topNavIndicator;

    private ViewPager viewPager;

    private RadioButton playTabButton;

    private RadioButton downloadTabButton;

    private RadioButton upgradeTabButton;

    /**
     * One third of the screen width in pixels, the distance the indicator moves per tab.
     */
    private int tabWidth;

    /**
     * Left margin that centres the indicator inside a tab: (tabWidth - indicatorWidth) / 2.
     */
    private int indicatorOffset;

    private PlayGamesPage playGamesPage;

    private DownloadManagerPage downloadPage;

    private UpgradePage upgradePage;

    /**
     * True only while the first tab is selected; sent with CHANGED_SLIDING_MENU_CAN_PAUSE on every
     * page change.
     */
    private boolean menuCanPause = true;

    /**
     * Becomes true once any tab other than the first is selected, so returning to the first tab
     * clears notification keys only after the user has left it.
     */
    private boolean hasLeftFirstTab = false;
    /**
     * Last count received from MY_GAMES_DOWNLOAD_APP_COUNT; -1 until the first message arrives.
     */
    private int downloadCount = -1;

    private int highlightColor;

    public MyGamesPage(Context context) {
        super(context, R.layout.main_my_games_page);
        highlightColor = context.getResources().getColor(R.color.top_nav_tips_num_color);
        initIndicator();
        initViewPager();
        bindTabButtons();
        eventBus.addListener(MessageType.UPDATE_UPGRADE_APP_COUNT, this);
        eventBus.addListener(MessageType.MY_GAMES_DOWNLOAD_APP_COUNT, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.addListener(MessageType.DOWNLOAD_EVENT_CANCEL, this);
    }

    /**
     * Both count messages carry an Integer in msg.obj and are applied to the matching tab label.
     */
    @Override
    public void onMessage(PooledMessage msg) {
        switch (msg.type) {
            case UPDATE_UPGRADE_APP_COUNT:
                updateUpgradeCount((Integer) msg.obj);
                break;
            case MY_GAMES_DOWNLOAD_APP_COUNT:
                downloadCount=(Integer)msg.obj;
                updateDownloadCount(downloadCount);
                break;
        }
    }

    /**
     * For a positive count, appends the count in brackets and colours from character index 4 to
     * the end; with a four-character prefix and count 7, the text has length 7 and the span 4..7
     * covers exactly the bracketed 7. A zero or negative count shows the plain prefix.
     */
    private void updateUpgradeCount(int count) {
        String prefix = context2.getString(R.string.mygame_nav_top_item_name_3);
        if (count > 0) {
            SpannableStringBuilder spn = new SpannableStringBuilder(prefix + "(" + count + ")");
            spn.setSpan(new ForegroundColorSpan(highlightColor), 4, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            upgradeTabButton.setText(spn);
        } else {
            upgradeTabButton.setText(prefix);
        }
    }
    /**
     * Same labelling as updateUpgradeCount, applied to the download tab: positive counts get a
     * highlighted bracketed number from index 4 on, anything else shows the plain prefix.
     */
    private void updateDownloadCount(int count){
        String prefix = context2.getString(R.string.mygame_nav_top_item_name_2);
        if (count > 0) {
            SpannableStringBuilder spn = new SpannableStringBuilder(prefix + "(" + count + ")");
            spn.setSpan(new ForegroundColorSpan(highlightColor), 4, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            downloadTabButton.setText(spn);
        } else {
            downloadTabButton.setText(prefix);
        }
    }

    private void bindTabButtons() {
        playTabButton = (RadioButton) findViewById2(R.id.rbPlayGames);
        playTabButton.setOnClickListener(this);
        downloadTabButton = (RadioButton) findViewById2(R.id.rbDownloadGames);
        downloadTabButton.setOnClickListener(this);
        upgradeTabButton = (RadioButton) findViewById2(R.id.rbUpgradableGames);
        upgradeTabButton.setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new ViewPagerAdapter(3, this));
    }

    /**
     * Starts the indicator centred under the first tab. Example: a 1080-pixel screen gives
     * tabWidth 360, and a 120-pixel indicator gives an offset of (360 - 120) / 2 = 120.
     */
    private void initIndicator() {
        topNavIndicator = findViewById2(R.id.topNavIndicator);
        int screenWidth = context2.getResources().getDisplayMetrics().widthPixels;
        tabWidth = screenWidth / 3;
        int indicatorWidth = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_2_tab_item);
        ViewGroup.MarginLayoutParams indicatorLayoutParams = (ViewGroup.MarginLayoutParams) topNavIndicator.getLayoutParams();
        indicatorOffset = (tabWidth - indicatorWidth) / 2;
        indicatorLayoutParams.leftMargin = indicatorOffset;
    }

    @Override
    public void onHide() {
        playGamesPage.onHide();
        downloadPage.onHide();
        upgradePage.onHide();
    }

    @Override
    public void onPause2() {
        playGamesPage.onPause2();
        downloadPage.onPause2();
        upgradePage.onPause2();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Moves the indicator in step with the swipe: margin = tabWidth * position + indicatorOffset +
     * (indicatorWidth + 2 * indicatorOffset) * positionOffset, where the bracketed step is about
     * one tabWidth. With tabWidth 360, offset 120 and a 120-pixel indicator, halfway from tab 0
     * gives 0 + 120 + 360 * 0.5 = 300.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topNavIndicator.getLayoutParams();
        int currentLeftMargin = tabWidth * position + indicatorOffset + (int) ((topNavIndicator.getWidth() + indicatorOffset * 2) * positionOffset);
        lp.leftMargin = currentLeftMargin;
        topNavIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            menuCanPause = true;
            StatReporter.getInstance().countStat("tab_mygame`qbyx``");
            // Notification keys are cleared only when coming back to the first tab after having
            // left it, not on the first selection.
            if (hasLeftFirstTab) {
                app.clearFromNotificationKeys();
            }
            downloadPage.initDependencies();
        } else if (position == 1) {
            menuCanPause = false;
            StatReporter.getInstance().countStat("tab_mygame`zxgl``");
            hasLeftFirstTab = true;
            playGamesPage.initDependencies();
        } else {
            menuCanPause = false;
            StatReporter.getInstance().countStat("tab_mygame`ksjyx``");
            hasLeftFirstTab = true;
            downloadPage.initDependencies();
            playGamesPage.initDependencies();
        }
        eventBus.sendMessageArg1(
                MessageType.CHANGED_SLIDING_MENU_CAN_PAUSE,
                new MessagePair(menuCanPause, true), 3);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager's idle state, so the radio buttons are re-synced only once a swipe
        // has settled.
        if (state == 0) {
            syncTabChecked();
        }
    }

    @Override
    public View createView(int position) {
        View pageView = null;
        switch (position) {
            case 0:
                pageView = playGamesPage.getRootView();
                break;
            case 1:
                pageView = downloadPage.getRootView();
                break;
            case 2:
                pageView = upgradePage.getRootView();
                break;
        }
        return pageView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbPlayGames:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rbDownloadGames:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rbUpgradableGames:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Used for direct selection from outside a swipe: sets the pager, checks the matching button
     * and snaps the indicator to its resting place for that tab.
     */
    public void selectTab(int position) {
        viewPager.setCurrentItem(position);
        syncTabChecked();
        moveIndicator(position);
    }

    /**
     * Checks only the button for the pager's current item, and only if it is not checked yet,
     * which avoids extra check-change events.
     */
    private void syncTabChecked() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (!playTabButton.isChecked()) {
                    playTabButton.setChecked(true);
                }
                break;
            case 1:
                if (!downloadTabButton.isChecked()) {
                    downloadTabButton.setChecked(true);
                }
                break;
            case 2:
                if (!upgradeTabButton.isChecked()) {
                    upgradeTabButton.setChecked(true);
                }
                break;
        }
    }

    /**
     * Places the indicator at the resting position for a tab, with no swipe fraction: tabWidth *
     * position + indicatorOffset.
     */
    private void moveIndicator(int position) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topNavIndicator.getLayoutParams();
        int currentLeftMargin = tabWidth * position + indicatorOffset;
        lp.leftMargin = currentLeftMargin;
        topNavIndicator.requestLayout();
    }

    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    public boolean isMenuCanPause() {
        return menuCanPause;
    }

    @Override
    public void onShow(Object args) {

        //create children
        if (playGamesPage == null) {
            playGamesPage = new PlayGamesPage(context2);
        }

        if (downloadPage == null) {
            downloadPage = new DownloadManagerPage(context2);
        }

        if (upgradePage == null) {
            upgradePage = new UpgradePage(context2);
        }

        playGamesPage.onShow(null);
        downloadPage.onShow(null);
        upgradePage.onShow(null);

        // A String argument names a tab to open; only indices 1 and 2 are selected here, so other
        // values leave the current tab unchanged.
        if (args != null && args instanceof String) {
            //select specified page
            int tabIndex = BusinessUtil.getTabIndex((String) args);
            if (tabIndex > 0 && tabIndex < 3) {
                selectTab(tabIndex);
            }
        }
    }

    @Override
    public void resetScroll() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0) {
            playGamesPage.resetScroll();
        } else if (currentItem == 1) {
            downloadPage.resetScroll();
        } else if (currentItem == 2) {
            upgradePage.resetScroll();
        }
    }
}
