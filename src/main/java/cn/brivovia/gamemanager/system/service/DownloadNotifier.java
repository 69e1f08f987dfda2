/*
 * Receives the lifecycle callbacks of one DownloadRecord and keeps its database row, the shared
 * status notification and the events sent to the other process in step. Records with the same game
 * id and package name share one key, one Notification object and one list in service.recordsByKey.
 * Most callbacks first update this record, then scan that list. They refresh the shared
 * notification or send an aggregate event only when every record in the list has reached the
 * needed state. The record's retryCount field holds that state: 0 after start, 1 once data flows,
 * 3 when finished and 4 on error or retry wait. Priority 0 rows are written by game id and
 * package, other rows by playType.
 */
package cn.brivovia.gamemanager.system.service;

import android.app.Notification;
import android.os.Bundle;
import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.upgrade.DownloadStateHelper;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadEventData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.download.DownloadException;
import cn.brivovia.gamemanager.module.download.DownloadNotification;
import cn.brivovia.gamemanager.module.download.DownloadProgressListener;
import cn.brivovia.gamemanager.module.download.ResponseMismatchException;
import cn.brivovia.gamemanager.module.download.ResumeUnsupportedException;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载回调类
 */
class DownloadNotifier implements DownloadProgressListener {
    final DownloadService service;

    /**
     * The record this notifier writes state into; other records under the same key are only read,
     * through service.recordsByKey.
     */
    DownloadRecord record;

    /**
     * Hash of recordKey, so every notifier for the same game and package posts to, and replaces,
     * the same system notification.
     */
    private int notificationId;

    private String recordKey;

    private String appName;

    /**
     * Shared with other notifiers of the same key through service.notifications; its flags, ticker
     * and contentView hold whatever the last notifying callback set.
     */
    Notification notification;

    /**
     * Per-notifier view state; callbacks set the fields they show and then call buildRemoteViews
     * to produce the contentView.
     */
    private DownloadNotification notificationView;

    /**
     * Derives the key and notification id from game id and package name, then reuses or creates
     * the Notification for that id. A new one gets the current time and the service's download
     * PendingIntent, so the time shown stays the same for every later notifier of the key.
     */
    public DownloadNotifier(DownloadService service, DownloadRecord record, String appName) {
        super();
        this.service = service;
        this.record = record;
        this.appName = appName;
        this.recordKey = BusinessUtil.combineIdAndKey(record.gameId, record.packageName);
        this.notificationId = this.recordKey.hashCode(); /* 通知id */

        this.notification = service.notifications.get(notificationId);
        if (notification == null) {/* 尚无通知 */
            this.notification = new Notification();
            this.notification.when = System.currentTimeMillis();
            this.notification.contentIntent = service.app.getDownloadPendingIntent();

            service.notifications.put(notificationId, this.notification);/* 给该notification添加id */
        }

        if (this.notificationView == null) {
            this.notificationView = new DownloadNotification(this.service);
        }
    }

    /**
     * Marks this record started (state 0, with -1 sizes passed to the DAO). It shows the starting
     * notification only when every record under the key is still at state 0 and none has priority
     * 1. Example: two records both at state 0 with priority 0 show it; if the second is already at
     * state 1 the loop stops and nothing is posted, so a running progress view is not replaced.
     */
    @Override
    public synchronized void onStart() {
        Logger.debug(">>>> onPrepare");

        // 重置重试次数
        record.retryCount = 0;

        if (record.priority == 0) {
            service.downloadDao.updateAppRecord(record.gameId, record.packageName, -1L, -1L, 0);
        } else {
            service.downloadDao.updatePacketRecord(record.playType, -1L, -1L, 0);
        }

        // 取出资源id相同的记录
        List<DownloadRecord> records = service.recordsByKey.get(recordKey);
        // With no records for the key there is nothing to aggregate, so only the database row is
        // updated.
        if (records == null || records.size() <= 0) {
            return;
        }

        boolean updateNotify = true;
        for (int i = 0; i < records.size(); i++) {
            DownloadRecord r = records.get(i);
            if (r.retryCount != 0) {
                updateNotify = false;
                break;
            }

            if (r.priority == 1) {
                updateNotify = false;
                break;
            }
        }

        notification.icon = R.drawable.notification_icon;
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.tickerText = appName + " 启动下载";

        if (updateNotify) {
            // Initial byte counts come from the stored summary; a missing key or a JSONException
            // leaves them at 0, and the status is dispatched with those values.
            JSONObject object = service.downloadDao.getDownloadSummary(record.gameId, record.packageName);
            long downloadedBytes = 0;
            long fileLength = 0;
            try {
                if (object.has("downloadBytes")) {
                    downloadedBytes = object.getLong("downloadBytes");
                }
                if (object.has("downloadLength")) {
                    fileLength = object.getLong("downloadLength");
                }
            } catch (JSONException e) {
            }
            DownloadStateHelper.dispatchDownloadStatus(record, "100", downloadedBytes, fileLength);

            notificationView.title = appName;
            notificationView.text1 = "启动下载中...";
            notificationView.text2 = "";
            notificationView.time = JsonUtils.formatTime(notification.when);
            notificationView.actionVisibility = View.VISIBLE;
            notificationView.text1Visibility = View.VISIBLE;
            notificationView.text2Visibility = View.VISIBLE;
            notificationView.progressVisibility = View.GONE;
            notificationView.networkIconVisibility = View.GONE;
            notificationView.stateIconRes = R.drawable.icon_notify_download;
            notificationView.actionText = "暂停";
            notificationView.createActionIntent(1, record.gameId, record.packageName);

            notification.contentView = notificationView.buildRemoteViews();

            service.app.getNotificationManager().notify(notificationId, notification);
        }
    }

    /**
     * Runs when the file length is reported: a length of 0 falls back to the stored
     * record.fileSize and a byte count of 0 to record.downloadedSize, then the record moves to
     * state 1. The aggregate event is sent only once every record under the key is at state 1 or
     * beyond, and not while this record has priority 1. Example: records of 30 MB and 10 MB with 5
     * MB and 2 MB stored send 7 MB of 40 MB.
     */
    @Override
    public synchronized void onProgress(long downloadedBytes, long fileLength) {
        Logger.debug(">>>> onReceiveFileLength downloadedBytes:" + downloadedBytes + " fileLength:" + fileLength);
        if (fileLength == 0) { /* 下载文件长度未知，使用旧的长度 */
            fileLength = record.fileSize;
        }
        if (downloadedBytes == 0) {
            downloadedBytes = record.downloadedSize;
        }
        record.fileSize = fileLength;
        record.retryCount = 1;
        if (record.priority == 0) {
            service.downloadDao.updateAppRecord(record.gameId, record.packageName, downloadedBytes, fileLength, 1);
        } else {
            service.downloadDao.updatePacketRecord(record.playType, downloadedBytes, fileLength, 1);
        }

        // 取出资源id相同的记录
        List<DownloadRecord> records = service.recordsByKey.get(recordKey);
        if (records == null || records.size() <= 0) {
            return;
        }

        boolean retry = true;
        long downBytes = 0;
        long fileBytes = 0;
        // The sums are used only when the loop ends without a break, so they then cover every
        // record in the list.
        for (int i = 0; i < records.size(); i++) {
            DownloadRecord r = records.get(i);
            downBytes += r.downloadedSize;
            fileBytes += r.fileSize;

            if (r.retryCount < 1) {
                retry = false;
                break;
            }

            if (record.priority == 1)/* 数据包不做处理 */
            {
                retry = false;
                break;
            }
        }

        if (retry) {
            record.progress = 100;
            BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH.ordinal(),
                    new DownloadEventData(record, downBytes, fileBytes, 0));
        }
    }

    /**
     * Stores this record's byte count and current speed (in record.startTime) and moves it to
     * state 1. Once every record under the key is at state 1 or beyond, it shows aggregate
     * progress with all speeds summed. A call with unknown length (0) returns before anything is
     * stored.
     */
    @Override
    public synchronized void onSpeedChanged(long downloadedBytes, long fileLength, int speed) {
        Logger.debug(">>>> onProgressUpdate downloadedBytes:" + downloadedBytes + " fileLength:" + fileLength);
        if (fileLength == 0) {
            /* 下载文件长度未知 */
            return;
        }

        // 记录下载速度
        record.startTime = speed;
        record.downloadedSize = downloadedBytes;
        if (record.priority == 0) {
            service.downloadDao.updateAppRecord(record.gameId, record.packageName, downloadedBytes, fileLength, 1);
        } else {
            service.downloadDao.updatePacketRecord(record.playType, downloadedBytes, fileLength, 1);
        }
        // Set before the scan below so that this record itself passes the state check.
        record.retryCount = 1;

        // 取出资源id相同的记录
        List<DownloadRecord> records = service.recordsByKey.get(recordKey);
        // Only a null list returns; an empty list leaves update true, and showProgress then does
        // nothing because the summed file size is 0.
        if (records == null) {
            return;
        }

        boolean update = true;
        long downBytes = 0;
        long fileBytes = 0;
        int speedSum = 0;

        for (int i = 0; i < records.size(); i++) {
            DownloadRecord r = records.get(i);
            downBytes += r.downloadedSize;
            fileBytes += r.fileSize;
            speedSum += r.startTime;

            if (r.retryCount < 1) {
                update = false;
                break;
            }
        }

        if (fileBytes - downBytes < 0) { // 已下载大小超过文件总大小
            Logger.debug(">>>> DOWNLOAD_ERROR: fileLength:" + fileBytes + " downloadBytes:" + downBytes);
        }

        if (update) {
            record.progress = 100;
            showProgress(downBytes, fileBytes, speedSum);
        }
    }

    /**
     * Only clears the stored speed, so the speed sum in onSpeedChanged stops counting this record
     * while others under the key keep downloading; state and database row stay unchanged.
     */
    @Override
    public synchronized void onComplete() {
        this.record.startTime = 0;
        Logger.debug(">>>> onPause");
    }

    /**
     * Puts the record into state 4 and stores error code 300 with the current sizes. If every
     * record under the key is at state 1 or beyond, it then shows a reconnect notification with
     * the attempt number and overall percent. It also forwards gameId, pkgName, retryCount and
     * seconds as a Bundle and reports the retry. The notification becomes auto-cancel here, unlike
     * the no-clear progress view.
     */
    @Override
    public synchronized void onStateChanged(int retryCount, int delaySeconds) {
        Logger.debug(">>>> onRetry retryCount:" + retryCount + " seconds:" + delaySeconds);

        record.retryCount = 4;
        if (record.priority == 0) {
            service.downloadDao.updateAppRecordWithError(record.gameId, record.packageName, record.downloadedSize,
                    record.fileSize, 4, 300);
        } else {
            service.downloadDao.updatePacketRecordWithError(record.playType, record.downloadedSize, record.fileSize, 4,
                    300);
        }

        // 取出资源id相同的记录
        List<DownloadRecord> records = service.recordsByKey.get(recordKey);
        if (records == null || records.size() <= 0) {
            return;
        }

        boolean update = true;
        long downBytes = 0;
        long fileBytes = 0;
        for (int i = 0; i < records.size(); i++) {
            DownloadRecord r = records.get(i);
            downBytes += r.downloadedSize;
            fileBytes += r.fileSize;

            if (r.retryCount < 1) {
                update = false;
                break;
            }
        }

        if (update) {
            // The same value feeds the bar after truncation to int and the text through
            // formatPercent.
            double finished = JsonUtils.percent(downBytes, fileBytes);

            notificationView.progressValue = (int) finished;

            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationView.title = appName;
            notificationView.networkIconVisibility = View.GONE;
            notificationView.text1Visibility = View.VISIBLE;
            notificationView.text2Visibility = View.VISIBLE;
            notificationView.progressVisibility = View.VISIBLE;
            notificationView.actionVisibility = View.VISIBLE;

            notificationView.text1 = "重连第" + retryCount + "次...";
            notificationView.text2 = JsonUtils.formatPercent(finished);
            Logger.debug("onRetry>>>>tvNotifText2" + notificationView.text2);
            notificationView.stateIconRes = R.drawable.icon_notify_retry;
            notificationView.time = JsonUtils.formatTime(notification.when);

            notificationView.actionText = "暂停";
            notificationView.createActionIntent(1, record.gameId, record.packageName);

            notification.contentView = notificationView.buildRemoteViews();

            service.app.getNotificationManager().notify(notificationId, notification);

            Bundle extra = new Bundle();
            extra.putInt("gameId", record.gameId);
            extra.putString("pkgName", record.packageName);
            extra.putInt("retryCount", retryCount);
            extra.putInt("seconds", delaySeconds);
            BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_RETRY.ordinal(), extra);

            DownloadStateHelper.reportRetry(record, retryCount, delaySeconds);
        }
    }

    /**
     * Handles a finished download of this record: stores state 3 with the final sizes and counts a
     * success stat once per record. When every record under the key is at state 3, it finishes the
     * whole key once. The cancelled flag guards the stat, so a repeated call returns after the DAO
     * write without rechecking completion.
     */
    @Override
    public synchronized void onRetry(long downloadedBytes, long fileLength, int usedTime) {
        Logger.debug(">>>> onComplete downloadedBytes:" + downloadedBytes + " fileLength:" + fileLength);

        record.retryCount = 3;
        record.startTime = 0;
        record.downloadedSize = downloadedBytes;
        if (record.priority == 0) {
            service.downloadDao.updateAppRecord(record.gameId, record.packageName, downloadedBytes, fileLength, 3);
        } else {
            service.downloadDao.updatePacketRecord(record.playType, downloadedBytes, fileLength, 3);
        }

        if (record.priority == 0) {
            if (record.cancelled) {
                return;
            }
            // Fields are joined with backticks; the data-packet variant below joins length and
            // time with an underscore instead.
            StatReporter.getInstance().countStat(
                    "downapksuccess`" + record.gameId + "`" + fileLength + "`" + usedTime);
            record.cancelled = true;
        } else {
            if (record.cancelled) {
                return;
            }
            StatReporter.getInstance().countStat(
                    "downdatasuccess`" + record.gameId + "`" + record.playType + "`" + fileLength + "_"
                            + usedTime);
            record.cancelled = true;
        }

        /* 检测任务是否都完成了 */

        // 取出资源id相同的记录
        List<DownloadRecord> records = service.recordsByKey.get(recordKey);

        if (records == null) {
            return;
        }

        // Unlike the other scans, this needs state exactly 3; any record at state 1 or 4 keeps the
        // key open.
        boolean completed = true;
        for (int i = 0; i < records.size(); i++) {
            DownloadRecord r = records.get(i);
            boolean sameRecord1 = (r.retryCount != 3);
            if (sameRecord1) {
                completed = false;
                break;
            }
        }

        if (completed) {
            // Another notifier of the same key can reach this point at the same time. Locking the
            // shared list and checking that the map still holds this very list lets only the first
            // caller remove it and run the finishing steps; later callers see completed false.
            synchronized (records) {
                completed = service.recordsByKey.get(recordKey) == records;
                if (completed) {
                    service.recordsByKey.remove(recordKey);
                }
            }
        }

        if (completed) {
            StatReporter.getInstance().countStat(
                    "downsuccess`" + record.gameId + "`" + fileLength + "`" + usedTime + "_"
                            + BusinessUtil.decryptFromBase64(record.statJson));// 统计下载成功
            // Taken from the local list. It can be a different record from this one.
            DownloadRecord masterRecord = records.get(0);
            // The tap-to-install notification is shown only when both auto_install (default true)
            // and silent_install (default false) are off; otherwise the shared notification is
            // left as it was.
            if (!service.app.getPreferences().getBoolean("auto_install", true)
                    && !service.app.getPreferences().getBoolean("silent_install", false)) {
                /* 非自动安装，无声安装 */
                notification.tickerText = appName + " 下载完成";
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                notificationView.title = appName;
                notificationView.progressVisibility = View.GONE;
                notificationView.text1Visibility = View.VISIBLE;
                notificationView.text2Visibility = View.GONE;
                notificationView.networkIconVisibility = View.GONE;
                notificationView.actionVisibility = View.VISIBLE;

                notificationView.text1 = "下载完成，点击安装";
                notificationView.actionText = "安装";
                notificationView.stateIconRes = R.drawable.icon_notify_install;
                notificationView.time = JsonUtils.formatTime(notification.when);

                // Action code 4 goes with the install label, while the progress views use 1 and
                // the error view uses 3.
                notificationView.createActionIntent(4, record.gameId,
                        record.packageName);
                notification.contentView = notificationView.buildRemoteViews();

                service.app.getNotificationManager().notify(notificationId, notification);
            }

            // The finish sound plays unless prefs_key_ring is set to false; it is on by default.
            if (service.app.getPreferences().getBoolean("prefs_key_ring", true)) {
                service.playFinishSound(service);
            }

            int playType;
            // Tasks are removed by each record's playType; the key was already removed above, so
            // later callbacks for this key find no records.
            for (int k = 0; k < records.size(); k++) {
                playType = records.get(k).playType;
                service.downloadTasks.remove(playType);
            }

            service.recordsByKey.remove(recordKey);
            DownloadStateHelper.dispatchDownloadEventWithSizes(masterRecord, "107");

            // Runs last, after the key's tasks and its list have been removed from the service
            // maps.
            service.onDownloadFinished(masterRecord);
        }
    }

    /**
     * Maps the exception to a state code, persists it with state 4, pauses the download,
     * dispatches the error event and shows a retry notification. The checks run in the order
     * below, so an exception matching more than one branch takes the first: an IOException whose
     * message reports no space gives 501 and a toast; a DownloadException gives 302 without
     * network and 301 otherwise; ResumeUnsupportedException gives 201; ResponseMismatchException
     * gives 301; anything else keeps 100.
     */
    @Override
    public synchronized void onError(long downloadedBytes, Throwable exception, int usedTime) {
        Logger.debug(">>>> onError downloadedBytes:" + downloadedBytes + " exception:" + exception.getMessage());
        Logger.exception(exception);

        record.downloadedSize = downloadedBytes;
        record.retryCount = 4;

        int newState = 100;
        if (exception instanceof IOException && isNoSpace(exception)) {
            service.app.showAnimationsToast("内存卡空间不足,下载失败.", null, 0, 0);
            // 内存卡空间不足
            newState = 501;

            StatReporter.getInstance().countStat(
                    "downloadfailed`nospace`" + record.gameId + "`" + usedTime + "_" + exception.getMessage());
        } else if (exception instanceof DownloadException) {
            if (NetworkStateHelper.getCurrentState() == NetworkState.UNAVAILABLE) {
                // 无网络
                newState = 302;
            } else {
                newState = 301;

            }

            StatReporter.getInstance().countStat(
                    "downloadfailed`reach_max_retry`" + record.gameId + "`" + usedTime + "_"
                            + exception.getMessage());
        } else if (exception instanceof ResumeUnsupportedException) {
            newState = 201;

            StatReporter.getInstance().countStat(
                    "downloadfailed`wrong_status_code`" + record.gameId + "`" + usedTime + "_"
                            + exception.getMessage());
        } else if (exception instanceof ResponseMismatchException) {
            // 服务器response的header里Content-Length为0
            newState = 301;

            StatReporter.getInstance().countStat(
                    "downloadfailed`zero_content_length`" + record.gameId + "`" + usedTime + "_"
                            + exception.getMessage());
        } else {
            StatReporter.getInstance().countStat(
                    "downloadfailed`unknown_error`" + record.gameId + "`" + usedTime + "_"
                            + exception.getMessage());
        }

        if (record.priority == 0) {
            service.downloadDao.updateAppRecordWithError(record.gameId, record.packageName, downloadedBytes,
                    record.fileSize, record.retryCount, newState);
        } else {
            service.downloadDao.updatePacketRecordWithError(record.playType, downloadedBytes, record.fileSize,
                    record.retryCount, newState);
        }

        Logger.error(">>>> onError reason:" + DownloadStateHelper.getErrorMessage(newState));
        record.progress = newState;
        service.pauseDownload(record.gameId, record.packageName, true, true);

        DownloadStateHelper.dispatchDownloadEventWithSizes(record, "106");

        List<DownloadRecord> records = service.recordsByKey.get(recordKey);

        // Without a list, the bar value and percent text keep whatever the view last held; only
        // the labels below change.
        if (records != null) {
            long downloadBytes = 0;
            long fileLength = 0;
            for (int i = 0; i < records.size(); i++) {
                DownloadRecord r = records.get(i);
                downloadBytes += r.downloadedSize;
                fileLength += r.fileSize;
            }

            if (fileLength - downloadBytes < 0) { // 已下载大小超过文件总大小
                Logger.debug(">>>> DOWNLOAD_ERROR: fileLength:" + fileLength + " downloadBytes:" + downloadBytes);
            }

            double finished = JsonUtils.percent(downloadBytes, fileLength);

            notificationView.progressValue = (int) finished;
            notificationView.text2 = JsonUtils.formatPercent(finished);

            Logger.debug("onError>>>>tvNotifText2" + notificationView.text2);
        }

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationView.title = appName;
        notificationView.progressVisibility = View.VISIBLE;
        notificationView.networkIconVisibility = View.GONE;
        notificationView.actionVisibility = View.VISIBLE;
        notificationView.text1Visibility = View.VISIBLE;
        notificationView.text2Visibility = View.VISIBLE;
        // Only the no-network code 302 gets the network wording; every other code, including 501,
        // shows the try-later text.
        if (newState == 302) {
            notificationView.text1 = "重试失败(网络中断)";
        } else {
            notificationView.text1 = "重试失败(稍后再试)";
        }

        notificationView.actionText = "重试";
        notificationView.time = JsonUtils.formatTime(notification.when);
        notificationView.stateIconRes = R.drawable.icon_notify_pause;
        notificationView.createActionIntent(3, record.gameId, record.packageName);

        notification.contentView = notificationView.buildRemoteViews();

        // A RuntimeException from notify is printed and dropped; the state writes, pause and event
        // above have already run.
        try {
            service.app.getNotificationManager().notify(notificationId, notification);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detects a full disk from the message text only, ignoring case: "write failed: ENOSPC (No
     * space left on device)" matches, while a null message returns false.
     */
    private static boolean isNoSpace(Throwable exception) {
        String message = exception.getMessage();
        if (message == null) {
            return false;
        }
        String lowerCaseMessage = message.toLowerCase();
        return lowerCaseMessage.contains("enospc") || lowerCaseMessage.contains("no space");
    }

    /**
     * Sends the aggregate progress event, reports it and shows a pausable progress view; nothing
     * happens unless the summed file size is positive. The first text line is the summed speed per
     * second, plus a remaining-time suffix when speedSum is positive and the integer quotient is
     * above 0. Example: 10,000,000 total, 4,000,000 done and speedSum 200,000 give remainTime 30;
     * with 9,990,000 done the quotient is 0 and no suffix is added.
     */
    private void showProgress(long downBytes, long fileBytes, int speedSum) {
        if (fileBytes > 0) {
            record.progress = 100;
            BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE.ordinal(),
                    new DownloadEventData(record, downBytes, fileBytes, speedSum));
            DownloadStateHelper.reportDownloadingProgress(record, downBytes, fileBytes, speedSum);

            double finished = JsonUtils.percent(downBytes, fileBytes);
            String text1 = JsonUtils.formatSize(speedSum) + "/s";
            if (speedSum > 0) {
                int remainTime = (int) ((fileBytes - downBytes) / speedSum);
                if (remainTime > 0) {
                    text1 += "(剩" + JsonUtils.formatDuration(remainTime) + ")";
                }
            }

            notificationView.title = appName;
            notificationView.text1 = text1;
            notificationView.text2 = JsonUtils.formatPercent(finished);
            notificationView.actionVisibility = View.VISIBLE;
            notificationView.text1Visibility = View.VISIBLE;
            notificationView.text2Visibility = View.VISIBLE;
            notificationView.progressVisibility = View.VISIBLE;
            notificationView.networkIconVisibility = View.VISIBLE;
            notificationView.time = JsonUtils.formatTime(notification.when);
            notificationView.progressValue = (int) finished;

            Logger.debug("notifyProgressUpdate>>>>tvNotifText2" + notificationView.text2);

            notificationView.stateIconRes = R.drawable.icon_notify_download;
            notificationView.actionText = "暂停";
            notificationView.createActionIntent(1, record.gameId, record.packageName);

            notification.contentView = notificationView.buildRemoteViews();
            // No-clear is set again because the retry and error views switch the shared
            // notification to auto-cancel.
            notification.flags = Notification.FLAG_NO_CLEAR;

            service.app.getNotificationManager().notify(notificationId, notification);
        }
    }

}
