/*
 * Looks up the game's records by a key built from game id and package name: first among active
 * downloads, otherwise among queued ones, also dropping the key from pendingKeys. After cancel,
 * each record's task moves from downloadTasks to pendingTasks. Without an error, the records are
 * written back through the DAO, and a paused notification and status "103" are sent.
 * refreshDownloads runs last in every case.
 */
package cn.brivovia.gamemanager.system.service;

import cn.brivovia.gamemanager.biz.upgrade.DownloadStateHelper;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.download.DownloadTask;

import java.util.List;

/**
 * Pauses one game's download (message 20002 reaches it through pauseDownloadInternal). Its tasks
 * are kept in pendingTasks so a later start resumes them in place. After a download error the
 * record keeps the error state and the error notification; otherwise it is marked paused and the
 * paused notification is shown. Then the next queued game may start.
 */
class PauseDownloadTask implements Runnable {
    final DownloadService service;
    final int gameId;
    final String pkgName;
    final boolean downloadError;

    PauseDownloadTask(DownloadService service, int gameId, String pkgName, boolean downloadError) {
        this.service = service;
        this.gameId = gameId;
        this.pkgName = pkgName;
        this.downloadError = downloadError;
    }

    @Override
    public void run() {
        String key = BusinessUtil.combineIdAndKey(gameId, pkgName);
        // remove, not get: the key leaves recordsByKey here, so a second pause of the same game
        // finds nothing there.
        List records = (List) service.recordsByKey.remove(key);
        if (records == null) {
            service.pendingKeys.remove(key);
            records = (List) service.queuedRecords.remove(key);
        }
        if (records != null && records.size() > 0) {
            long downloadBytes = 0;
            long fileSize = 0;
            for (int i = 0; i < records.size(); i++) {
                DownloadRecord record = (DownloadRecord) records.get(i);
                DownloadTask task = (DownloadTask) service.downloadTasks.remove(record.playType);
                if (task != null) {
                    task.cancel();
                    service.pendingTasks.put(record.playType, task);
                }
                if (!downloadError) {
                    // On this path every record gets retryCount 2 and progress 100. App records
                    // (priority 0) are updated by game id and package, and other records by
                    // playType.
                    record.retryCount = 2;
                    record.progress = 100;
                    if (record.priority == 0) {
                        service.downloadDao.updateAppRecordWithError(record.gameId, record.packageName, record.downloadedSize,
                                record.fileSize, record.retryCount, record.progress);
                    } else {
                        service.downloadDao.updatePacketRecordWithError(record.playType, record.downloadedSize, record.fileSize,
                                record.retryCount, record.progress);
                    }
                }
                // The sums over all records give the totals reported with status "103". For
                // example, records with 30 and 70 bytes downloaded out of 100 and 200 report 100
                // of 300.
                downloadBytes += record.downloadedSize;
                fileSize += record.fileSize;
            }
            // The same key hash identifies the notification for both showPausedNotification and
            // cancelNotification.
            int notificationId = key.hashCode();
            if (!downloadError) {
                service.showPausedNotification(notificationId, records);
                DownloadStateHelper.dispatchDownloadStatus((DownloadRecord) records.get(0), "103", downloadBytes, fileSize);
            }
            service.cancelNotification(notificationId, false);
        }
        service.refreshDownloads();
    }
}
