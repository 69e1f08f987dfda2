/*
 * Queued by VisibilityUpdater after it moves a visible panel from load state 4 to 2; asks the
 * panel to refresh.
 */
package cn.brivovia.gamemanager.biz.main.common;

class RefreshItemRunnable implements Runnable {

    final VisibilityUpdater task;

    final AdContainerLayout item;

    RefreshItemRunnable(VisibilityUpdater task, AdContainerLayout item) {
        this.task = task;
        this.item = item;
    }

    @Override
    public void run() {
        item.onDataRefresh();
    }
}
