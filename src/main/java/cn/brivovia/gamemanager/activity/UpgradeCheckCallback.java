/*
 * Runs after UpgradeCheckTask2 initializes the app, calling initContent with that task's force
 * flag.
 */
package cn.brivovia.gamemanager.activity;

class UpgradeCheckCallback implements Runnable {
    final UpgradeCheckTask2 task;

    UpgradeCheckCallback(UpgradeCheckTask2 paramMainActivity) {
        this.task = paramMainActivity;
    }

    @Override
    public void run() {
        this.task.activity.initContent(this.task.force);
    }
}
