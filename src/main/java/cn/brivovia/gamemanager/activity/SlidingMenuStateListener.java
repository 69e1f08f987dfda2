/*
 * Listener that, on each sliding state change, decides from the class of the activity's current
 * page whether sliding is allowed and applies that to the menu it was built with.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.slidingmenu.OnSlidingStateChangeListener;
import cn.brivovia.gamemanager.biz.slidingmenu.SlidingMenu;

/**
 * SlidingMenu State Changed
 */
class SlidingMenuStateListener implements OnSlidingStateChangeListener {

    final MainActivity activity;
    final SlidingMenu menu;

    SlidingMenuStateListener(MainActivity activity, SlidingMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onSlidingStateChanged() {
        // Uses currentPage's runtime class, so currentPage must be non-null when this fires.
        boolean enableSliding = activity.shouldEnableSlidingMenu(activity.currentPage.getClass());
        menu.setSlidingEnabled(enableSliding);
    }
}
