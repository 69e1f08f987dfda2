/*
 * Turns byte counts reported during the download into one of two outputs. When the total size is
 * known, it writes a percentage into the service's shared notification layout and reposts the
 * notification, throttled by a timestamp kept on the service. When the total is unknown, it
 * publishes a kilobyte count through the task instead.
 */
package cn.brivovia.gamemanager.system.service;

import android.view.View;

import cn.brivovia.gamemanager.api.network.DownloadListener;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

class UpgradeProgressListener implements DownloadListener {

    final DownloadTask task;

    UpgradeProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long doneSize, long totalSize) {
        // A total of zero or less is treated as unknown length and sent to the else branch.
        if (totalSize > 0) {
            long curTime = System.currentTimeMillis();
            // Refresh the notification at most every 500 ms
            if (task.service.lastNotifyTime == 0 || curTime - task.service.lastNotifyTime > 500) {
                task.service.lastNotifyTime = curTime;
                task.service.notificationLayout.progressVisibility = View.VISIBLE;
                task.service.notificationLayout.text2Visibility = View.VISIBLE;
                task.service.notificationLayout.text1Visibility = View.VISIBLE;
                // Multiplying before dividing keeps precision in long arithmetic, e.g. 512000 of
                // 2048000 bytes gives 51200000 / 2048000 = 25.
                final int pos = (int) (100 * doneSize / totalSize);
                task.service.notificationLayout.progressValue = pos;
                task.service.notificationLayout.text2 = JsonUtils.format((double) pos);
                task.service.notificationLayout.text1 = "下载中";
                Logger.debug("doInBackground>>>>tvNotifText2" + task.service.notificationLayout.text1);
                task.service.notification.contentView = task.service.notificationLayout.buildRemoteViews();
                BrivoViaClientApplication.instance().getNotificationManager().notify(0, task.service.notification);
            }

        } else {
            // Integer division truncates, e.g. 5000 bytes is reported as "4".
            task.reportProgress(new String[]{"" + doneSize / 1024});
        }

    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Exception e) {
    }

}
