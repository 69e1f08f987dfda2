/*
 * Reports a data-package extraction to the notification bar, the background process and the
 * download database. It is the listener handed to the unzip task. onStart posts an ongoing
 * notification, onProgress updates that notification and sends percentages, and onComplete or
 * onCancel ends the flow. record is the game shown to the user, while dbRecord is the data-package
 * record used for statistics, cleanup and the stored Packet. onProgress uses the objects created
 * in onStart, so onStart must run first.
 */
package cn.brivovia.gamemanager.biz.install;

import android.app.Notification;
import android.os.Bundle;
import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.sync.ProgressListener;
import cn.brivovia.gamemanager.biz.upgrade.DownloadStateHelper;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.util.DataUtils;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.PacketDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.Packet;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.download.DownloadNotification;

import java.io.File;

class ExtractNotifier implements ProgressListener {


    final InstallManager manager;
    final DownloadRecord record;
    /**
     * InstallManager derives this id from the game id and package name, so the later error and
     * install notifications for this game replace this one.
     */
    final int notificationId;
    final DownloadRecord dbRecord;
    final File file;
    /**
     * Starts at -1, so the first update, even 0, is always sent.
     */
    private int lastProgress;
    private Notification notification;
    private DownloadNotification notificationBuilder;

    ExtractNotifier(InstallManager manager, DownloadRecord record, int notificationId, DownloadRecord dbRecord, File file) {
        super();
        this.manager = manager;
        this.record = record;
        this.notificationId = notificationId;
        this.dbRecord = dbRecord;
        this.file = file;
        this.lastProgress = -1;
    }

    @Override
    public void onStart() {
        // These are the same extracting-state values that installRecord sets before the task is
        // queued, so the record sent across processes carries them too.
        record.retryCount = 6;
        record.progress = 100;
        BackProcMessenger.sendParcelable(MessageType.PACKAGE_START_EXTRACTING_DATA_PACKAGE.ordinal(), record);
        notification = new Notification();
        notificationBuilder = new DownloadNotification(manager.app);

        notification.icon = R.drawable.notification_icon;//设置状态栏图标
        // FLAG_NO_CLEAR stops the user from dismissing the notification while extraction runs;
        // onComplete cancels it explicitly.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.tickerText = record.gameName + " 数据包开始解压";
        notification.contentIntent = this.manager.app.getDownloadPendingIntent();
        notificationBuilder.title = record.gameName;
        notificationBuilder.text1 = "数据包解压中...";
        notificationBuilder.indeterminateVisibility = View.GONE;
        notificationBuilder.progressVisibility = View.VISIBLE;
        notificationBuilder.actionVisibility = View.GONE;
        notificationBuilder.networkIconVisibility = View.GONE;
        notificationBuilder.text1Visibility = View.VISIBLE;
        notificationBuilder.text2Visibility = View.GONE;
        notificationBuilder.stateIconRes = R.drawable.icon_notify_install;

        notificationBuilder.time = JsonUtils.formatTime(System.currentTimeMillis());
        notification.contentView = notificationBuilder.buildRemoteViews();

        this.manager.app.getNotificationManager().notify(notificationId, notification);
    }

    @Override
    public void onProgress(double d) {
        // Values above 100 are ignored, and so is a value equal to the last one sent; for example,
        // after 42 a repeated 42.0 is dropped.
        if (d <= 100D && lastProgress != d) {
            int progress = (int) d;
            lastProgress = progress;
            Bundle data = new Bundle();
            data.putParcelable("download_record", record);
            data.putInt("progress", progress);
            BackProcMessenger.sendParcelable(MessageType.PACKAGE_EXTRACTING_DATA_PACKAGE.ordinal(), data);
            record.retryCount = 6;
            record.progress = 100;
            // Every accepted update dispatches event 205 for the record, the same event
            // installRecord dispatches when extraction starts.
            DownloadStateHelper.dispatchDownloadEventWithSizes(record, "205");

            notificationBuilder.progressValue = progress;

            Logger.debug((new StringBuilder("onProgressUpdate>>>>tvNotifText1>>")).append(d).toString());
            notificationBuilder.text2 = JsonUtils.formatProgress(d);
            Logger.debug((new StringBuilder("onProgressUpdate>>>>tvNotifText2>>")).append(notificationBuilder.text2).toString());
            notificationBuilder.text2Visibility = View.VISIBLE;

            // The RemoteViews is rebuilt from the builder fields and posted again under the same
            // id, replacing the previous one.
            notification.contentView = notificationBuilder.buildRemoteViews();
            notification.flags = Notification.FLAG_NO_CLEAR;
            this.manager.app.getNotificationManager().notify(notificationId, notification);
        }
    }

    @Override
    public void onComplete() {
        manager.app.getNotificationManager().cancel(notificationId);
        // installRecord checks this flag, so later installs of this package skip extraction and go
        // straight to promptAndInstall; commit writes it before the install starts.
        manager.app.getPreferences().edit().putBoolean((new StringBuilder("pref_extracted_data_package_")).append(record.packageName).toString(), true).commit();
        StatReporter.getInstance().countStat((new StringBuilder("installdpsuccess`")).append(dbRecord.gameId).append("`").append(dbRecord.playType).append("`").toString());
        String extra = DataUtils.getFileName(dbRecord.extraInfo);
        manager.promptAndInstall(record);
        Packet packet = new Packet(dbRecord.playType, dbRecord.gameId, dbRecord.packageName, dbRecord.gameName, extra, dbRecord.dataPath, dbRecord.logoUrl, dbRecord.fileSize);
        ((PacketDao) ServiceLocator.get(PacketDao.class)).insertPacket(packet);
    }

    @Override
    public void onCancel() {
        // 删除错误文件
        String dataPackageName = JsonUtils.getDataPackageName(dbRecord.extraInfo);
        // Deletes the partly extracted directory under the target directory, using the name
        // derived from dbRecord's extraInfo; this is skipped when no name can be derived.
        if (dataPackageName != null) {
            JsonUtils.delete(new File(file, dataPackageName), true);
        }

        // 空间不足
        MessagePair memSize = JsonUtils.getStorageSize();
        // The failure counts as out of space when the first size plus 102400 exceeds the second.
        // For example, 50000 and 100000 give 152400 > 100000, so progress becomes 501 and the stat
        // ends in ribz. Otherwise progress becomes 400 and the stat ends in wz. A null result
        // takes the generic branch.
        if (memSize != null && (Long) memSize.first + 102400L > (Long) memSize.second) {
            record.progress = 501;
            // The error notification reuses the same id, so it replaces the progress notification,
            // and it has a retry action.
            manager.showErrorNotification(record.gameName + " 数据包解压失败", "数据包解压失败(存储空间不足)", notificationId, record, true);
            StatReporter.getInstance().countStat((new StringBuilder("installdpfailed`")).append(dbRecord.gameId).append("`").append(dbRecord.playType).append("`ribz").toString());
        } else {
            record.progress = 400;
            manager.showErrorNotification(record.gameName + " 数据包解压失败", "数据包解压失败", notificationId, record, true);
            StatReporter.getInstance().countStat((new StringBuilder("installdpfailed`")).append(dbRecord.gameId).append("`").append(dbRecord.playType).append("`wz").toString());
        }
        record.retryCount = 4;
        DownloadStateHelper.dispatchDownloadEventWithSizes(record, "206");
        manager.recordStore.updateAppRecordWithError(record.gameId, record.packageName, -1L, -1L, 3, 400);
    }
}
