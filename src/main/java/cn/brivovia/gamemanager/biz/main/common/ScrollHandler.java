/*
 * Receives the delayed scroll-stop message from PanelScrollView on the thread that created the
 * handler, marks scrolling idle and queues a visibility pass.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {

    public static final int MSG_SCROLL_STOP = 0x3e9;

    final PanelScrollView panel;

    ScrollHandler(PanelScrollView panel) {
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ScrollHandler.MSG_SCROLL_STOP:
                panel.scrollIdle = true;
                
                // Idle is set first because the pass starts loads only while idle.
                VisibilityUpdater task = new VisibilityUpdater(panel, panel.lastScrollY);
                panel.postToWorker(task);
                break;
        }
    }
    
}
