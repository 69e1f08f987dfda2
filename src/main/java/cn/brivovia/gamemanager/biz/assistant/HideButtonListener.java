/*
 * Sends the detail page's hide button to its MenuCallback.onMenuClose; setCallback must have been
 * called first.
 */
package cn.brivovia.gamemanager.biz.assistant;

import android.view.View;

class HideButtonListener implements View.OnClickListener {

    final DetailView detailView;

    HideButtonListener(DetailView dv) {
        this.detailView = dv;
    }

    @Override
    public void onClick(View view) {
        this.detailView.menuCallback.onMenuClose();
    }
}
