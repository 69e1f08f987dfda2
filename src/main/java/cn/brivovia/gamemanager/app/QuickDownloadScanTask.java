/*
 * Picks between a quick-download folder scan and the recommend-data check using the
 * is_quick_download string resource. Both paths end by setting downloadReady.
 */
package cn.brivovia.gamemanager.app;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.quickdown.QuickDownloadManager;
import cn.brivovia.gamemanager.module.logging.Logger;

class QuickDownloadScanTask implements Runnable {
    final AppInitTask task;

    QuickDownloadScanTask(AppInitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if ("true".equalsIgnoreCase(task.app.getString(R.string.is_quick_download))) {
            Logger.debug("scan quick download file");
            // When the scan reports success, recommend_is_showed is written with commit, which
            // saves it synchronously before downloadReady is set.
            if (QuickDownloadManager.getInstance().scanDownloadFolders()) {
                task.app.getPreferences().edit().putBoolean("recommend_is_showed", true).commit();
            }
            task.app.downloadReady = true;
        } else {
            task.app.checkRecommendData();
            task.app.downloadReady = true;
        }
    }
}
