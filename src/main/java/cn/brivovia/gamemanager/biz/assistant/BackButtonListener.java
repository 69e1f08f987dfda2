/*
 * Sends the detail page's back button to its MenuCallback.onDetailDismissed; setCallback must have
 * been called first.
 */
package cn.brivovia.gamemanager.biz.assistant;

import android.view.View;

class BackButtonListener implements View.OnClickListener {

    final DetailView detailView;

    BackButtonListener(DetailView dv) {
        this.detailView = dv;
    }

    @Override
    public void onClick(View view) {
        this.detailView.menuCallback.onDetailDismissed();
    }
}
