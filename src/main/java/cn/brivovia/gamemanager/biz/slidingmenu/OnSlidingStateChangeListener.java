package cn.brivovia.gamemanager.biz.slidingmenu;

/**
 * Told by SlidingMenu when the menu has closed.
 */
public interface OnSlidingStateChangeListener {
    void onSlidingStateChanged();
}
