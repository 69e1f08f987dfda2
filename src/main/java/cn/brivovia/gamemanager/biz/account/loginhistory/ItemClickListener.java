/*
 * Forwards a row click to the adapter's listener with actionCodes[1] and the view's tag, which
 * getView sets to the row position.
 */
package cn.brivovia.gamemanager.biz.account.loginhistory;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final LoginHistoryAdapter adapter;

    ItemClickListener(LoginHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        adapter.listener.onAction(adapter.actionCodes[1], v.getTag());
    }

}
