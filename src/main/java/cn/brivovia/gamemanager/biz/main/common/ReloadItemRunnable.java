/*
 * Queued when a panel in load state 1 leaves view and drops to state 3; calls onItemSelected with
 * the scroll offset.
 */
package cn.brivovia.gamemanager.biz.main.common;

class ReloadItemRunnable implements Runnable {

    final VisibilityUpdater task;

    final AdContainerLayout item;

    ReloadItemRunnable(VisibilityUpdater task, AdContainerLayout item) {
        this.task = task;
        this.item = item;
    }

    @Override
    public void run() {
        item.onItemSelected(task.scrollOffset);
    }
}
