package cn.brivovia.gamemanager.biz.main;

import android.content.Context;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.main.common.PanelScrollView;

/**
 * Home tab: a PanelScrollView holding the home panels (focus images, headlines, navigation,
 * daily recommend, hot games, net game rank, new game recommend and expect). Each panel asks
 * MessageCenter for its data once it scrolls into view.
 */
public class HomePage extends BaseWebPage {

    private final PanelScrollView scrollView;

    public HomePage(Context context) {
        super(context, R.layout.home_page);
        scrollView = (PanelScrollView) findViewById2(R.id.home_scroll_view);
    }

    /**
     * A String argument (the home URL, when home is tapped again) scrolls to the top and reloads
     * every panel; otherwise loaded panels are refreshed in place.
     */
    @Override
    public void onShow(Object arg) {
        scrollView.resetPanels(arg instanceof String);
    }

    @Override
    public void onReshow(Object arg) {
        scrollView.resetPanels(false);
    }

    @Override
    public void onHide() {
        scrollView.releasePanels(false);
    }

    @Override
    public void resetScroll() {
        scrollView.smoothScrollTo(0, 0);
    }
}
