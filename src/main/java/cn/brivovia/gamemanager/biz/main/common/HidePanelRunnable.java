/*
 * Runs through the panel's scroll handler to tell a panel it has left view, passing the updater's
 * scroll offset.
 */
package cn.brivovia.gamemanager.biz.main.common;

class HidePanelRunnable implements Runnable {

    final VisibilityUpdater task;

    final AdContainerLayout item;

    HidePanelRunnable(VisibilityUpdater task, AdContainerLayout item) {
        this.task = task;
        this.item = item;
    }

    @Override
    public void run() {
        item.onItemUnselected(task.scrollOffset);
    }
}
