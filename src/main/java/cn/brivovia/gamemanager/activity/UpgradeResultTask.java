/*
 * UI-thread result of the upgrade check: it closes the loading indicator, then installs directly
 * when the signatures match or else shows the conflict dialog.
 */
package cn.brivovia.gamemanager.activity;

/**
 * 升级检测的结果操作
 */
class UpgradeResultTask implements Runnable {

    final boolean sameSignature;
    final UpgradeCheckTask parentTask;

    UpgradeResultTask(UpgradeCheckTask upgradeCheckTask, boolean sameSignature) {
        this.parentTask = upgradeCheckTask;
        this.sameSignature = sameSignature;
    }

    @Override
    public void run() {
        // Loading is dismissed before either path.
        parentTask.activity.dismissLoading();
        if (!sameSignature) {
            parentTask.activity.showSignConflictDialog(new UpgradeDialogCallback(this));
        } else {
            parentTask.activity.installApk(parentTask.downloadRecord);
        }
    }
}
