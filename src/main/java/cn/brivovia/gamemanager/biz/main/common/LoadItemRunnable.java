/*
 * Queued by VisibilityUpdater after it moves a panel into load state 1; calls onItemChanged with
 * the updater's scroll offset.
 */
package cn.brivovia.gamemanager.biz.main.common;

class LoadItemRunnable implements Runnable {

    final VisibilityUpdater task;

    final AdContainerLayout item;

    LoadItemRunnable(VisibilityUpdater task, AdContainerLayout item) {
        this.task = task;
        this.item = item;
    }

    @Override
    public void run() {
        item.onItemChanged(task.scrollOffset);
    }
}
