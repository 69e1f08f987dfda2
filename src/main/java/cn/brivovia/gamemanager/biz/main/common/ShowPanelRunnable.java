/*
 * Queued when a panel first enters the visible range; calls its onScrollChanged with the scroll
 * offset of that pass.
 */
package cn.brivovia.gamemanager.biz.main.common;

class ShowPanelRunnable implements Runnable {

    final VisibilityUpdater task;

    final AdContainerLayout item;

    ShowPanelRunnable(VisibilityUpdater task, AdContainerLayout item) {
        this.task = task;
        this.item = item;
    }

    @Override
    public void run() {
        item.onScrollChanged(task.scrollOffset);
    }
}
