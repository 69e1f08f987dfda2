/*
 * Handles the signature-conflict prompt: confirming uninstalls the installed package and stores
 * the download record on the main activity as the pending install; the other button does nothing.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;

/**
 * 升级对话框回调
 */
class UpgradeDialogCallback implements MessageBoxCallback {

    final UpgradeResultTask callbackTask;

    UpgradeDialogCallback(UpgradeResultTask upgradeResultTask) {
        callbackTask = upgradeResultTask;
    }

    @Override
    public void onSecondButtonClick(boolean isSecond) {
        callbackTask.parentTask.activity.uninstallApp(callbackTask.parentTask.downloadRecord.packageName);
        callbackTask.parentTask.activity.pendingInstallRecord = callbackTask.parentTask.downloadRecord;
    }

    @Override
    public void onFirstButtonClick(boolean isFirst) {
    }
}
