/*
 * Saves the record's package name through the application's package DAO; promptAndInstall queues
 * this on TaskExecutor before each install attempt.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

class ResetRecordTask implements Runnable {


    final InstallManager manager;
    final DownloadRecord record;

    ResetRecordTask(InstallManager manager, DownloadRecord record) {
        super();
        this.manager = manager;
        this.record = record;
    }

    @Override
    public void run() {
        this.manager.app.getPkgDao(true).savePkg(record.packageName);
    }
}
