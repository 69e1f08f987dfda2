package cn.brivovia.gamemanager.system.service;

import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

/**
 * Takes a new download record: starts it at once, or puts it in the queue when asked to.
 */
class StartDownloadTask implements Runnable {
    final DownloadService service;
    final DownloadRecord record;
    final boolean isQueue;

    StartDownloadTask(DownloadService service, DownloadRecord record, boolean isQueue) {
        this.service = service;
        this.record = record;
        this.isQueue = isQueue;
    }

    @Override
    public void run() {
        if (record == null) {
            return;
        }
        if (isQueue) {
            service.queueRecord(BusinessUtil.combineIdAndKey(record.gameId, record.packageName), record);
        } else {
            service.addRecord(record);
        }
    }
}
