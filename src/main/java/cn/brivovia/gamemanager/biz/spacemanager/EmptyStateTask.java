/*
 * Switches the page to its empty state on the UI thread: only the empty notice stays visible. It
 * then redraws the tips text, which also hides the loading spinner. It is used when the sdcard
 * folders hold no files to report.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.view.View;

class EmptyStateTask implements Runnable {

    final PacketManagerPage page;

    EmptyStateTask(PacketManagerPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.listView.setVisibility(View.GONE);
        page.emptyNoticeView.setVisibility(View.VISIBLE);
        page.networkNoticeView.setVisibility(View.GONE);
        page.scanningView.setVisibility(View.GONE);
        page.updateTipsText();
    }
}
