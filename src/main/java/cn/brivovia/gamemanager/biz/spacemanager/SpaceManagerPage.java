/*
 * Two-tab container whose ViewPager holds a SpaceManagerPkgsPage at index 0 and a
 * PacketManagerPage at index 1. Both pages are created on the first onShow, so createView, onHide,
 * onPause2, onBackPressed and resetScroll need onShow to have run. Radio tabs, swipes and the
 * sliding indicator are kept in step. Selecting tab 1 sends START_SCANNING_PACKET. Edit messages
 * from the index 0 page hide the bars, lock swiping and toggle the edit button, whose visibility
 * is remembered for returning to tab 0.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.CustomViewPager;
import cn.brivovia.gamemanager.biz.base.ui.PageViewFactory;
import cn.brivovia.gamemanager.biz.base.ui.ViewPagerAdapter;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

public class SpaceManagerPage extends BaseWebPage implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, MessageListener {

    private CustomViewPager viewPager;

    private RelativeLayout tabLayout;

    private RadioButton pkgsTab;

    private RadioButton packetTab;

    private SpaceManagerPkgsPage pkgsPage;

    private PacketManagerPage packetPage;

    private View topBar;

    private View indicatorView;

    /**
     * Half the screen width in pixels, the width of each of the two tabs.
     */
    private int tabWidth;

    /**
     * Left margin that centres the indicator in a tab. For example, a 1080 px screen gives
     * tabWidth 540, and a 200 px indicator gives (540 - 200) / 2 = 170.
     */
    private int indicatorOffset;


    private Button selectAllButton;

    private Resources resources;

    /**
     * Last visibility set by SPACE_MANAGER_PKGS_EDIT_ENABLED. It is reapplied when tab 0 is
     * selected again, because selecting tab 1 hides the button.
     */
    private int editButtonVisibility = View.INVISIBLE;

    public SpaceManagerPage(Context context) {
        super(context, R.layout.main_space_manager_page);
        eventBus.addListener(MessageType.SPACE_MANAGER_PKGS_EDIT_MODE, this);
        eventBus.addListener(MessageType.SPACE_MANAGER_PKGS_EDIT_ENABLED, this);
        resources = this.context2.getResources();
        initDependencies();
        initIndicator();
        initViewPager();
        initTabs();
    }

    /**
     * The title tap resets scroll and the back button runs onBackPressed. The edit button starts
     * hidden and disabled until the index 0 page enables it.
     */
    private void initDependencies() {
        topBar = findViewById2(R.id.mTopBar);
        TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        title.setText(R.string.sliding_menu_packet_manager);
        title.setOnClickListener(this);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        this.selectAllButton = (Button) findViewById2(R.id.btnSelectAll);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setVisibility(View.INVISIBLE);
        selectAllButton.setEnabled(false);
        selectAllButton.setText(resources.getText(R.string.edit));
        tabLayout = (RelativeLayout) findViewById2(R.id.tabLayout);
    }

    private void initTabs() {
        pkgsTab = (RadioButton) findViewById2(R.id.rbPkgsPage);
        pkgsTab.setOnClickListener(this);
        packetTab = (RadioButton) findViewById2(R.id.rbPacketManagerPage);
        packetTab.setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);

        // Two pages, whose views come from createView.
        ViewPagerAdapter adapter = new ViewPagerAdapter(2, this);
        viewPager.setAdapter(adapter);
    }

    private void initIndicator() {
        indicatorView = findViewById2(R.id.topNavIndicator);
        final int screenWidth = context2.getResources().getDisplayMetrics().widthPixels;
        tabWidth = screenWidth / 2;
        final int indicatorWidth = context2.getResources().getDimensionPixelSize(
                R.dimen.nav_indicator_width_2_tab_item
        );
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        indicatorOffset = (tabWidth - indicatorWidth) / 2;
        // Puts the indicator over tab 0 at start.
        params.leftMargin = indicatorOffset;
    }

    @Override
    public void onHide() {
        pkgsPage.onHide();
        // Forwarded to both child pages, which onShow must already have created.
        packetPage.onHide();
    }

    @Override
    public void onPause2() {
        pkgsPage.onPause2();
        packetPage.onPause2();
    }

    @Override
    public boolean onBackPressed() {
        // On tab 0 the child page is asked first. If its initDependencies() returns true, the
        // external-storage scan is stopped; in edit mode, edit mode is exited; both consume the
        // key. Otherwise, and on tab 1, SLIDING_MENU_REBOUND is sent and the key is not consumed.
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (pkgsPage.initDependencies()) {
                    eventBus.sendMessageArg1(MessageType.STOP_SCANNING_EXTERNAL_STORAGE,
                            Boolean.TRUE,
                            3);
                    return true;
                } else if (pkgsPage.isEditMode()) {
                    pkgsPage.exitEditMode();
                    return true;
                } else {
                    eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
                    return false;
                }
            default:
                eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
                return false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        // Follows the swipe: leftMargin = tabWidth * position + offset + (width + 2 * offset) *
        // fraction. With 540 px tabs, offset 170 and a 200 px indicator, halfway from tab 0 gives
        // 0 + 170 + 270 = 440.
        params.leftMargin = tabWidth * position
                + indicatorOffset
                + (int) ((indicatorView.getWidth() + indicatorOffset * 2) * positionOffset);
        indicatorView.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        // Sent on every selection of tab 1. PacketManagerPage acts only on the first.
        if (position == 1) {
            selectAllButton.setVisibility(View.GONE);
            app.getMessagePump().sendMessage(MessageType.START_SCANNING_PACKET, Integer.valueOf(3));
        } else if (position == 0) {
            selectAllButton.setVisibility(editButtonVisibility);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Radio buttons are synced only once the pager is idle, so a partial swipe that springs
        // back leaves them unchanged.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            syncRadioWithPage();
        }
    }

    @Override
    public View createView(int position) {
        View view = null;
        // Any position other than 0 or 1 returns null.
        switch (position) {
            case 0:
                view = pkgsPage.getRootView();
                break;
            case 1:
                view = packetPage.getRootView();
                break;
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHeaderBarBack:
                onBackPressed();
                break;
            case R.id.tvHeaderBarTitle:
                resetScroll();
                break;
            case R.id.btnSelectAll:
                // The edit button acts only while tab 0 is showing.
                if (viewPager.getCurrentItem() == 0) {
                    pkgsPage.toggleEditMode();
                }
                break;
            case R.id.rbPkgsPage:
                viewPager.setCurrentItem(0);
                StatReporter.getInstance().countStat("tab_more`ccgl`azbgl`");
                break;
            case R.id.rbPacketManagerPage:
                viewPager.setCurrentItem(1);
                StatReporter.getInstance().countStat("tab_more`ccgl`sjbgl`");
                break;
        }
    }

    private void syncRadioWithPage() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (!pkgsTab.isChecked()) {
                    pkgsTab.setChecked(true);
                }
                break;
            case 1:
                if (!packetTab.isChecked()) {
                    packetTab.setChecked(true);
                }
                break;
        }
    }

    /**
     * Creates the child pages on the first show and forwards onShow to both every time. A String
     * argument maps to a tab through BusinessUtil.getTabIndex, and only 1 passes the range check,
     * so 0 or other results leave the current tab as is.
     */
    @Override
    public void onShow(Object arg) {
        if (pkgsPage == null)
            pkgsPage = new SpaceManagerPkgsPage(context2);
        if (packetPage == null)
            packetPage = new PacketManagerPage(context2);

        pkgsPage.onShow(null);
        packetPage.onShow(null);

        if (arg != null && arg instanceof String) {
            int tabIndex = BusinessUtil.getTabIndex((String) arg);
            if (tabIndex > 0 && tabIndex < 2)
                setCurrentTab(tabIndex);
        }
    }

    /**
     * Sets pager, radio and indicator directly instead of waiting for the scroll callbacks.
     */
    public void setCurrentTab(int index) {
        viewPager.setCurrentItem(index);
        syncRadioWithPage();
        updateIndicator(index);
    }

    private void updateIndicator(final int index) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        // Resting position. For example, index 1 with 540 px tabs and offset 170 gives 710.
        params.leftMargin = tabWidth * index + indicatorOffset;
        indicatorView.requestLayout();
    }

    @Override
    public void onMessage(PooledMessage msg) {
        // Both messages are ignored unless tab 0 is showing. Entering edit mode locks swiping and
        // hides the tabs and top bar, and leaving restores them. EDIT_ENABLED shows and enables
        // the button or hides and disables it, and stores the visibility.
        switch (msg.type) {
            case SPACE_MANAGER_PKGS_EDIT_MODE:
                if (viewPager.getCurrentItem() == 0) {
                    if ((Boolean) msg.obj) {// enter edit mode
                        viewPager.setForceDisableTouchScroll(true);
                        tabLayout.setVisibility(View.GONE);
                        topBar.setVisibility(View.GONE);
                    } else {
                        viewPager.setForceDisableTouchScroll(false);
                        tabLayout.setVisibility(View.VISIBLE);
                        topBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case SPACE_MANAGER_PKGS_EDIT_ENABLED:
                if (viewPager.getCurrentItem() == 0) {
                    final boolean isEnabled = (Boolean) msg.obj;
                    if (isEnabled) {
                        selectAllButton.setVisibility(View.VISIBLE);
                        editButtonVisibility = View.VISIBLE;
                    } else {
                        selectAllButton.setVisibility(View.INVISIBLE);
                        editButtonVisibility = View.INVISIBLE;
                    }
                    selectAllButton.setEnabled(isEnabled);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void resetScroll() {
        // Forwards to the child page currently shown.
        switch (viewPager.getCurrentItem()) {
            case 0:
                pkgsPage.resetScroll();
                break;
            case 1:
                packetPage.resetScroll();
                break;
        }
    }

}
