/*
 * Click listener for a SpecialPage's title that resets the page's scroll position when the title
 * is tapped.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.view.View;

class TitleClickListener implements View.OnClickListener {

    final SpecialPage page;

    TitleClickListener(SpecialPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.resetScroll();
    }
}
