/*
 * Runs one data-package extraction on the install worker: unzips the archive whose path is in the
 * record's extraInfo into the target directory, reports through the listener, then removes the
 * game from the manager's in-progress extraction map.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.biz.sync.ProgressListener;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

import java.io.File;

class DataPackageExtractTask implements Runnable {

    final InstallManager manager;
    final DownloadRecord record;
    final File file;
    final ProgressListener callback;

    DataPackageExtractTask(InstallManager manager, DownloadRecord record, File file, ProgressListener listener) {
        super();
        this.manager = manager;
        this.record = record;
        this.file = file;
        this.callback = listener;
    }

    @Override
    public void run() {
        JsonUtils.unzip(this.record.extraInfo, file, callback);
        manager.extractingRecords.remove(Integer.valueOf(this.record.gameId));
    }
}
