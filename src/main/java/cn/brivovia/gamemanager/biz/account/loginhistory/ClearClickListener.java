/*
 * Click handler for a history row's clear area; it forwards the row position to the adapter's
 * listener with actionCodes[0].
 */
package cn.brivovia.gamemanager.biz.account.loginhistory;

import android.view.View;

import cn.brivovia.gameb.R;

class ClearClickListener implements View.OnClickListener {
    final LoginHistoryAdapter adapter;

    ClearClickListener(LoginHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        // Acts only on an Integer tag from the clear layout; any other click is ignored.
        if ((v.getTag() instanceof Integer)
                && (v.getId() == R.id.account_login_history_clear_imageview_layout)) {
            adapter.listener.onAction(adapter.actionCodes[0],
                    (Integer) v.getTag());
        }
    }
}
