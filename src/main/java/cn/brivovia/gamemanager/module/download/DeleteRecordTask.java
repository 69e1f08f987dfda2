package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

/**
 * Deletes a download (its rows and, if asked, its files) off the caller's thread.
 */
class DeleteRecordTask implements Runnable {
    final DownloadRecord record;
    final boolean deleteActualFile;

    DeleteRecordTask(DownloadRecord record, boolean deleteActualFile) {
        this.record = record;
        this.deleteActualFile = deleteActualFile;
    }

    @Override
    public void run() {
        DownloadTasks.deleteTask(record, deleteActualFile);
    }
}
