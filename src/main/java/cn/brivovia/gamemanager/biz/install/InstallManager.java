/*
 * Coordinates installing a downloaded game: optional data-package extraction, a one-time prompt
 * about silent install, silent install on the worker, and a fallback to the system package
 * installer. installRecord is the entry point. It either extracts the data package first, with
 * ExtractNotifier calling promptAndInstall when extraction is done, or calls promptAndInstall
 * directly. promptAndInstall leads to trySilentInstall, which either starts a silent install
 * (state 5, a spinner notification and a PackageCheckTask2 on the worker) or clears the state and
 * hands off to the system installer. Several task and callback classes in this package call back
 * into its package-private members.
 */
package cn.brivovia.gamemanager.biz.install;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.sync.ProgressListener;
import cn.brivovia.gamemanager.biz.sync.ResultCallback;
import cn.brivovia.gamemanager.biz.upgrade.DownloadStateHelper;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.task.BackgroundWorker;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.download.DownloadNotification;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 安装器
 */
public class InstallManager {

    BrivoViaClientApplication app;
    DownloadDao recordStore; // 下载记录仓库

    /**
     * Maps game id to the record of each data package being extracted. extractDataPackage fills it
     * and DataPackageExtractTask empties it on the worker thread, so a concurrent map is used.
     */
    Map extractingRecords;
    private Map pendingRecords; //记录安装列表
    /**
     * Shared by the extraction and package-check tasks. It is started in the constructor, so tasks
     * posted right after construction have a worker to run them.
     */
    private BackgroundWorker worker;

    public InstallManager() {
        pendingRecords = new ConcurrentHashMap(16, 0.9F, 1);
        extractingRecords = new ConcurrentHashMap(16, 0.9F, 1);
        app = BrivoViaClientApplication.instance();
        recordStore = (DownloadDao) ServiceLocator.get(DownloadDao.class);

        // 启动后台任务处理工作线程
        worker = new BackgroundWorker();
        worker.start();
    }

    /**
     * 解压数据包任务
     *
     * @param appRecord 记录
     * @param dataPath  数据路径
     * @param callback  回调
     */
    public void extractDataPackage(DownloadRecord appRecord, File dataPath, ProgressListener callback) {
        extractingRecords.put(appRecord.gameId, appRecord); // 加入正在解压的游戏列表
        DataPackageExtractTask task = new DataPackageExtractTask(this, appRecord, dataPath, callback);
        worker.post(task); // 添加到后台工作线程中执行
    }

    /**
     * 后台安装下载记录对应的APK包
     *
     * @param downloadedRecord 下载的文件
     * @param iCallback        回调
     */
    public void verifyPackage(DownloadRecord downloadedRecord, ResultCallback iCallback) {
        pendingRecords.put(downloadedRecord.gameId, downloadedRecord); // 加入到待安装列表
        // The record's extraInfo is used as the APK file path.
        verifyFileAsync(downloadedRecord.extraInfo, iCallback);
    }

    /**
     * 在后台线程中静默安装APK包
     *
     * @param path      APK包路径
     * @param iCallback 安装结果回调
     */
    private void verifyFileAsync(String path, ResultCallback iCallback) {
        worker.post(new PackageCheckTask2(this, path, iCallback));
    }

    /**
     * 安装游戏：
     * 判断是否需要安装数据包，并弹出提示框，安装APK文件
     *
     * @param appRecord 游戏信息对象
     */
    public void installRecord(DownloadRecord appRecord) {
        if (appRecord != null) {
            // When there is no data-package record, the APK is installed right away. Otherwise
            // extraction must already have finished, which the preference set by
            // ExtractNotifier.onComplete records.
            DownloadRecord dbRecord = recordStore.getPacketRecord(appRecord.gameId, appRecord.packageName);
            if (dbRecord == null) {
                promptAndInstall(appRecord);
            } else {
                // 等待数据包解压
                boolean hasExtractDp = app.getPreferences().getBoolean((new StringBuilder("pref_extracted_data_package_")).append(appRecord.packageName).toString(), false);
                if (hasExtractDp) {
                    promptAndInstall(appRecord);
                } else {
                    // Extraction starts only when the data-package record's retryCount is 3; any
                    // other value shows a toast asking the user to finish the download first.
                    if (dbRecord.retryCount != 3) {
                        String logMsg = (new StringBuilder("请下载完\"")).append(dbRecord.gameName).append("\"之后再尝试安装.").toString();
                        app.showAnimationsToast(logMsg, null, 0, 0);
                    } else {
                        // Without a mounted SD card the install stops with a toast asking the user
                        // to insert one.
                        if (!JsonUtils.isSdCardMounted()) {
                            app.showAnimationsToast("此游戏包含数据包,数据包需要安装到SD卡,请装入SD卡后重试.", null, 0, 0);
                        } else {
                            // This uses the same id formula as the install and error
                            // notifications, so each game has one notification slot that later
                            // stages replace.
                            int notificationId = BusinessUtil.combineIdAndKey(appRecord.gameId, appRecord.packageName).hashCode();
                            File dataPath = new File(dbRecord.dataPath);
                            // exists is checked first, so mkdirs returning false for a directory
                            // that already exists is not treated as an error. Only a missing
                            // directory that cannot be created marks the record failed (4/400),
                            // reports it and shows a retryable error.
                            if (!dataPath.exists() && !dataPath.mkdirs()) {
                                appRecord.retryCount = 4;
                                appRecord.progress = 400;
                                DownloadStateHelper.dispatchDownloadEventWithSizes(appRecord, "206");
                                recordStore.updateAppRecordWithError(appRecord.gameId, appRecord.packageName, -1L, -1L, 3, 400);
                                String statusText = (new StringBuilder(String.valueOf(appRecord.gameName))).append(" 数据包解压失败").toString();
                                String tickerText = (new StringBuilder(String.valueOf(dbRecord.dataPath))).append(" 不存在").toString();
                                showErrorNotification(statusText, tickerText, notificationId, appRecord, true);
                                StatReporter.getInstance().countStat((new StringBuilder("installdpfailed`")).append(dbRecord.gameId).append("`").append(dbRecord.playType).append("`bcz").toString());
                            } else {
                                // The record is marked as extracting in memory, for listeners and
                                // in the database before the work is queued. The task unzips
                                // dbRecord, while ExtractNotifier reports on appRecord.
                                appRecord.retryCount = 6;
                                appRecord.progress = 100;
                                DownloadStateHelper.dispatchDownloadEventWithSizes(appRecord, "205");
                                recordStore.updateAppRecord(appRecord.gameId, appRecord.packageName, -1L, -1L, 6);
                                app.getInstallManager().extractDataPackage(dbRecord, dataPath, new ExtractNotifier(this, appRecord, notificationId, dbRecord, dataPath));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the record to the background process as IPC command what.
     */
    public void postMessage(int what, DownloadRecord record) {
        // This sends through the application's foreground messenger, unlike the other sends in
        // this class, which use the static BackProcMessenger.
        app.getForegroundMessenger().sendParcelable(what, record);
    }

    /**
     * Posts a dismissable (FLAG_AUTO_CANCEL) notification under the given id, replacing any
     * progress notification there. The first argument becomes the ticker and the second the body
     * text. With actionVisible, a retry button is added whose intent carries action 5, the game id
     * and the package name.
     */
    public void showErrorNotification(String tickerText, String statusText, int notificationId, DownloadRecord appRecord, boolean actionVisible) {
        Notification notification = new Notification();
        notification.icon = R.drawable.notification_icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = tickerText;
        notification.contentIntent = app.getDownloadPendingIntent();
        DownloadNotification builder = new DownloadNotification(app);
        builder.title = appRecord.gameName;
        builder.text1 = statusText;
        builder.progressVisibility = View.GONE;
        builder.indeterminateVisibility = View.GONE;
        builder.networkIconVisibility = View.GONE;
        builder.text1Visibility = View.VISIBLE;
        builder.text2Visibility = View.GONE;
        if (actionVisible) {
            builder.actionVisibility = View.VISIBLE;
            builder.actionText = "重试";
            builder.createActionIntent(5, appRecord.gameId, appRecord.packageName);

        } else {
            builder.actionVisibility = View.GONE;
        }
        builder.time = JsonUtils.formatTime(System.currentTimeMillis());
        builder.stateIconRes = R.drawable.icon_notify_install;
        notification.contentView = builder.buildRemoteViews();
        app.getNotificationManager().notify(notificationId, notification);
    }

    void promptAndInstall(DownloadRecord record) {
        // Queued on TaskExecutor; the rest of this method does not wait for it.
        resetRecordState(record);
        SharedPreferences options = app.getPreferences();
        // The first call sets pref_slient_prompt to true and runs SilentPromptTask, which may show
        // the silent-install dialog. Every later call skips the prompt and goes straight to
        // trySilentInstall.
        if (options.getBoolean("pref_slient_prompt", false)) {
            trySilentInstall(record);
        } else {
            options.edit().putBoolean("pref_slient_prompt", true).commit();
            TaskExecutor.execute(new SilentPromptTask(this, record));
        }
    }

    final void trySilentInstall(DownloadRecord record) {
        SharedPreferences options = this.app.getPreferences();
        // With silent install off, the state is cleared and the system installer is launched with
        // signature checking requested. With it on, a game that is not yet installed goes straight
        // to silent install, while an installed one first has its signature compared in
        // SilentInstallTask, off this thread.
        if (options.getBoolean("silent_install", false)) {
            InstalledGameInfo installInfo = this.app.getUpgradeAppManager().getInstalledGame(record.packageName);
            if (installInfo == null) {
                startSilentInstall(record);
            } else {
                TaskExecutor.execute(new SilentInstallTask(this, record, installInfo));
            }
        } else {
            cancelInstallState(record, true, false);
        }
    }

    final void startSilentInstall(DownloadRecord record) {
        BackProcMessenger.sendParcelable(MessageType.PACKAGE_START_SILENT_INSTALL.ordinal(), record);
        this.recordStore.updateAppRecord(record.gameId, record.packageName, -1L, -1L, 5);
        showInstallingNotification(record);
    }

    void cancelInstallState(DownloadRecord record, boolean launchInstaller, boolean signaturesMatch) {
        // The launchInstaller flag becomes should_check_sign in the installer request.
        BackProcMessenger.sendParcelable(MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(), record);
        this.recordStore.updateAppRecord(record.gameId, record.packageName, -1L, -1L, 3);
        this.app.getNotificationManager().cancel(BusinessUtil.combineIdAndKey(record.gameId, record.packageName).hashCode());
        launchSystemInstaller(record, launchInstaller, signaturesMatch);
    }

    private void resetRecordState(DownloadRecord appRecord) {
        TaskExecutor.execute(new ResetRecordTask(this, appRecord));
    }

    private void showInstallingNotification(DownloadRecord record) {
        int notificationId = BusinessUtil.combineIdAndKey(record.gameId, record.packageName).hashCode();

        Notification notificationObj = new Notification();
        notificationObj.icon = R.drawable.notification_icon;
        notificationObj.flags = Notification.FLAG_AUTO_CANCEL;
        notificationObj.tickerText = (new StringBuilder(String.valueOf(record.gameName))).append(" 开始安装").toString();
        notificationObj.contentIntent = app.getDownloadPendingIntent();

        DownloadNotification builder = new DownloadNotification(app);
        builder.title = record.gameName;
        builder.text1 = "安装中...";
        // An indeterminate spinner replaces the progress bar, because the silent install reports
        // only a final boolean.
        builder.indeterminateVisibility = View.VISIBLE;
        builder.progressVisibility = View.INVISIBLE;
        builder.actionVisibility = View.GONE;
        builder.networkIconVisibility = View.GONE;
        builder.text1Visibility = View.VISIBLE;
        builder.text2Visibility = View.GONE;
        builder.time = JsonUtils.formatTime(System.currentTimeMillis());
        builder.stateIconRes = R.drawable.icon_notify_install;
        notificationObj.contentView = builder.buildRemoteViews();
        app.getNotificationManager().notify(notificationId, notificationObj);
        // Starts the actual install on the worker; InstallResultCallback then cancels this
        // notification and resets the state.
        app.getInstallManager().verifyPackage(record, new InstallResultCallback(this, notificationId, record));
    }


    final void launchSystemInstaller(DownloadRecord record, boolean shouldCheckSign, boolean signaturesMatch) {
        Bundle readyToInstallRecord = new Bundle();
        readyToInstallRecord.putParcelable("download_record", record);
        readyToInstallRecord.putBoolean("should_check_sign", shouldCheckSign);
        readyToInstallRecord.putBoolean("is_sign_matched", signaturesMatch);

        boolean launched = BackProcMessenger.sendParcelable(MessageType.USE_SYSTEM_INSTALLER_IN_ACTIVITY.ordinal(), readyToInstallRecord);
        // When the send reports failure, the installer is started from here instead. An installed
        // game is opened only if its signature matches, checked off this thread; a new game is
        // opened directly.
        if (!launched) {
            InstalledGameInfo installInfo = app.getUpgradeAppManager().getInstalledGame(record.packageName);
            if (installInfo != null) {
                TaskExecutor.execute(new SignatureCheckTask(this, installInfo, record));
            } else {
                startApkIntent(record.extraInfo);
            }
        }
    }

    boolean signaturesMatch(String publicSourceDir, String apkFileName) {
        String convertedSignature = JsonUtils.getSignature(publicSourceDir);
        String fileSignature = JsonUtils.getSignature(apkFileName);
        // Returns false when the installed APK yields no signature or when the two signatures
        // differ.
        return convertedSignature != null && convertedSignature.equals(fileSignature);
    }

    void startApkIntent(String apkFileName) {
        Uri uri = Uri.parse((new StringBuilder("file://")).append(apkFileName).toString());
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        app.startActivity(intent);
    }

    /**
     * 安装APK安装包
     *
     * @param apkPath 安装包路径
     */
    public void installSilently(String apkPath) {
        SharedPreferences options = this.app.getPreferences();
        // Makes the same silent-or-system choice as trySilentInstall, but skips the data-package
        // and signature steps and reports failure through ShowFailureCallback.
        if (options.getBoolean("silent_install", false)) {
            app.getInstallManager().verifyFileAsync(apkPath, new ShowFailureCallback(this, apkPath));

        } else {
            startApkIntent(apkPath);
        }
    }
}
