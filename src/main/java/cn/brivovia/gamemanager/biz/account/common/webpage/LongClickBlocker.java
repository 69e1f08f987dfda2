/*
 * Consumes every long press by returning true, so default long-press handling never runs.
 */
package cn.brivovia.gamemanager.biz.account.common.webpage;

import android.view.View;

/**
 * 阻塞长按操作的listener
 */
final class LongClickBlocker implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
