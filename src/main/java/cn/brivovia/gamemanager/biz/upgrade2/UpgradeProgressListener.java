/*
 * Converts download byte counts into a whole percentage for ApkUpgradeTask. The completion and
 * error callbacks do nothing.
 */
package cn.brivovia.gamemanager.biz.upgrade2;

import cn.brivovia.gamemanager.api.network.DownloadListener;

class UpgradeProgressListener implements DownloadListener {

    final ApkUpgradeTask task;

    UpgradeProgressListener(ApkUpgradeTask apkUpgradeTask) {
        task = apkUpgradeTask;
    }

    @Override
    public void onProgress(long countRead, long total) {
        // For example, 512 of 2048 bytes gives 512*100/2048 = 25. Multiplying first keeps integer
        // division accurate. An unknown or zero total reports 0 and avoids dividing by zero.
        if (total > 0) {
            task.publishDownloadProgress(countRead * 100 / total);
        } else {
            task.publishDownloadProgress(0L);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Exception e) {
    }

}
