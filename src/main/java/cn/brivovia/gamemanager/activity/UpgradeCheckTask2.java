/*
 * Runs the application's initialize step, then posts UpgradeCheckCallback through TaskExecutor so
 * initContent runs after initialization with the same force flag.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class UpgradeCheckTask2 implements Runnable {
    final MainActivity activity;
    final boolean force;

    UpgradeCheckTask2(MainActivity paramBoolean, boolean arg3) {
        this.activity = paramBoolean;
        this.force = arg3;
    }

    @Override
    public void run() {
        this.activity.app.initialize();
        TaskExecutor.post(new UpgradeCheckCallback(this));
    }
}
