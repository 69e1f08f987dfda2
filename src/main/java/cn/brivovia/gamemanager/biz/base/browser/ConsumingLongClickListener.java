/*
 * Long-click listener that reports every long press as handled, so no default action follows.
 */
package cn.brivovia.gamemanager.biz.base.browser;

import android.view.View;

/**
 * 不让长按的OnLongClickListener
 */
final class ConsumingLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
