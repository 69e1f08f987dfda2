/*
 * Handles the boolean result of the silent install started by showInstallingNotification. On
 * success it only removes the installing notification. On failure it clears the installing state
 * in the background process and falls back to the system installer with signature checking
 * requested.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.biz.sync.ResultCallback;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;

class InstallResultCallback implements ResultCallback {


    final InstallManager manager;
    final int notificationId;
    final DownloadRecord record;

    InstallResultCallback(InstallManager manager, int notificationId, DownloadRecord record) {
        super();
        this.manager = manager;
        this.notificationId = notificationId;
        this.record = record;
    }

    @Override
    public void onResult(Object obj) {
        try {
            boolean isSuc = ((Boolean) obj).booleanValue();
            if (isSuc) {
                manager.app.getNotificationManager().cancel(notificationId);
            } else {
                BackProcMessenger.sendParcelable(MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(), record);
                manager.app.getNotificationManager().cancel(notificationId);
                manager.launchSystemInstaller(record, true, false);
            }
        } finally {
            // This is in finally, so the database state returns to 3 on either outcome, even if
            // the cast of the result throws.
            manager.recordStore.updateAppRecord(record.gameId, record.packageName, -1L, -1L, 3);
        }
    }
}
