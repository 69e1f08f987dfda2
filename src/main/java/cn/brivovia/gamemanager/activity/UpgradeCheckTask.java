/*
 * Worker step of an upgrade: it decides whether the downloaded package can install over the
 * current app, comparing signatures when asked, and hands the result to UpgradeResultTask on the
 * UI thread.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;

/**
 * 升级前期检测
 */
class UpgradeCheckTask implements Runnable {

    final boolean needsRefresh;
    final boolean checkSignature;
    final InstalledGameInfo installedInfo;
    final DownloadRecord downloadRecord;
    final MainActivity activity;

    UpgradeCheckTask(MainActivity mainActivity2, boolean needRefesh, boolean isNotGooglePlay, InstalledGameInfo installedGameInfo, DownloadRecord downloadRecord) {
        this.activity = mainActivity2;
        this.needsRefresh = needRefesh;
        this.checkSignature = isNotGooglePlay;
        this.installedInfo = installedGameInfo;
        this.downloadRecord = downloadRecord;
    }

    @Override
    public void run() {
        // Without the signature check, the refresh flag is passed on unchanged as the result.
        boolean sameSignature = this.needsRefresh;
        if (checkSignature) {
            String currentSig = JsonUtils.getSignature(installedInfo.publicSourceDir);
            // extraInfo goes to getSignature the same way as the installed app's source path.
            String updateSig = JsonUtils.getSignature(downloadRecord.extraInfo);
            // Signatures match when both are equal or both are null; one null and one present
            // counts as a conflict.
            sameSignature = currentSig != null && currentSig.equals(updateSig) || currentSig == null && updateSig == null;
        }
        TaskExecutor.runOnUiThread(new UpgradeResultTask(this, sameSignature));
    }
}
