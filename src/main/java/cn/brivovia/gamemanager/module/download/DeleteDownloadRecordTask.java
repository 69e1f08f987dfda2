package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * Runs off the caller's thread. It cancels the download, deletes its record and, unless keepFiles,
 * its files, then announces completion through the channel that suits the current process.
 */
final class DeleteDownloadRecordTask implements Runnable {
    final DownloadRecord record;
    final boolean keepFiles;

    DeleteDownloadRecordTask(DownloadRecord target, boolean keepFiles) {
        record = target;
        this.keepFiles = keepFiles;
    }

    @Override
    public void run() {
        DownloadTasks.cancelTask(record);
        DownloadTasks.deleteTask(record, keepFiles);
        if (BrivoViaClientApplication.instance().isMainProcess()) {
            BrivoViaClientApplication.instance().getMessagePump()
                    .sendMessageArg1(MessageType.DELETE_DOWNLOAD_RECORD_COMPLETE, record, 3);
        } else {
            // Outside the main process the dispatcher is not used: the record is sent across
            // processes, keyed by the message type's ordinal.
            BackProcMessenger.sendParcelable(MessageType.DELETE_DOWNLOAD_RECORD_COMPLETE.ordinal(), record);
        }
    }
}
