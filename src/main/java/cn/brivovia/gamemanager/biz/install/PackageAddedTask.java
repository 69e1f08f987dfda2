/*
 * Handles one newly added package: it links the installed APK to a download record, saves what is
 * known about the game and tells the other business processes. A record is found only when package
 * name, version code and APK size all match. A record, or a package name already saved in PkgDao,
 * leads to the installed path, which saves the game, reorders the play list, deletes the download
 * task, reports stats and refreshes lists. Otherwise only a no-record message is sent so another
 * process can add it.
 */
package cn.brivovia.gamemanager.biz.install;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.gamemanager.biz.quickdown.QuickDownloadManager;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.PkgDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A runnable to handle package add receiving
 */
class PackageAddedTask implements Runnable {

    /**
     * Gives access to the application object through its registrar, for the package manager, DAOs,
     * preferences and notifications.
     */
    final PackageChangeReceiver owner;
    final String packageName;

    PackageAddedTask(PackageChangeReceiver owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            // Throws NameNotFoundException if the package is gone again before this task runs; the
            // catch at the end then drops the whole event.
            PackageInfo packageInfo = owner.registrar.app.getPackageManager().getPackageInfo(packageName, 0);
            File file = new File(packageInfo.applicationInfo.sourceDir);

            Logger.debug("packageInfo.applicationInfo.sourceDir:" + packageInfo.applicationInfo.sourceDir);
            if (file.exists()) {
                DownloadDao downloadDao = ServiceLocator.get(DownloadDao.class);
                DownloadRecord downloadRecord = downloadDao.getAppRecordByVersion(packageInfo.packageName, packageInfo.versionCode, file.length());

                PkgDao pkgDao = owner.registrar.app.getPkgDao(true);
                boolean packageExists = pkgDao.hasPkg(packageInfo.packageName);

                Logger.debug("exists");

                // Holds the decoded channel only when the record's flags is 1 and its stat JSON is
                // non-empty. It stays empty otherwise and ends the install-success stat string.
                String channel = "";
                // 记录下载的包名；
                if (null != downloadRecord) {
                    Logger.debug("hasrecord");

                    // 更新下载记录的状态
                    downloadDao.updateAppRecord(downloadRecord.gameId, downloadRecord.packageName, -1, -1, 3);
                    // 统计默认渠道还是非默认渠道
                    if (downloadRecord.flags == 1) {
                        if (!TextUtils.isEmpty(downloadRecord.statJson)) {
                            // The decoded value is kept for stats, while startChannelTask gets the
                            // raw encoded statJson, the first install time and whether this
                            // install is an update.
                            channel = BusinessUtil.decryptFromBase64(downloadRecord.statJson);
                            BusinessUtil.startChannelTask(downloadRecord.oldGameId, downloadRecord.statJson, BusinessUtil.getFirstInstallTime(packageInfo), BusinessUtil.isUpdated(packageInfo));
                        }
                    } else {
                        StatBuilder.report(null, "not_save_ch",
                                "ACTION_PACKAGE_ADDED", downloadRecord.gameId + "",
                                "isDefaultCh=false,gameType=" + downloadRecord.gameType + ",chId=" + BusinessUtil.decryptFromBase64(downloadRecord.statJson));
                    }

                    // 有下载记录但包名未保存时，补存包名
                    if(!packageExists){
                        Logger.debug("packageExists" + packageExists);
                        //保存到汇总已安装的包名到数据库
                        pkgDao.savePkg(downloadRecord.packageName);
                        // Setting the flag means any package with a download record takes the
                        // installed path below, even on its first install.
                        packageExists = true;
                    }
                }

                // 保存已安装记录
                InstalledGameInfo gameInfo = new InstalledGameInfo(packageInfo);

                Logger.debug("packageExists:" + packageExists);
                if (packageExists) { // 应用曾经安装过
                    try {
                        if (downloadRecord != null) {
                            // 主动下载的安装包记录到 InstalledGameInfo 本地数据库
                            gameInfo.gameId =downloadRecord.gameId;
                            gameInfo.label = downloadRecord.gameName;

                            owner.registrar.app.getInstalledGameManager().saveGameId(downloadRecord.packageName, downloadRecord.gameId, downloadRecord.gameName);

                        } else {
                            // 非主动下载的安装包从偏好设置中读取游戏信息
                            JSONObject preJson = new JSONObject(owner.registrar.app.getPreferences().getString("pref_game_id_info", "{}"));
                            if (preJson.has(packageName)) {
                                JSONObject json = preJson.getJSONObject(packageName);
                                if (json.has("game_id")) {
                                    gameInfo.gameId = json.getInt("game_id");
                                }
                                if (json.has("game_name")) {
                                    gameInfo.label = json.getString("game_name");
                                }
                            }
                        }
                        // 保存已安装信息
                        owner.registrar.app.getInstalledGameManager().addInstalledGame(gameInfo);

                        Bundle data = new Bundle();
                        data.putParcelable("installed_game_info", gameInfo);
                        // The record may be null here, so receivers must accept an installed
                        // message without a download record.
                        data.putParcelable("download_record", downloadRecord);
                        // 更新游戏排序
                        BusinessUtil.updatePlayGameSort(gameInfo.packageName, 0, true);
                        // 通知其他业务进程安装成功
                        BackProcMessenger.sendParcelable(MessageType.PACKAGE_INSTALLED.ordinal(), data);

                        if (downloadRecord != null) {
                            // Auto delete is on unless the preference was set to false; the toast
                            // about the freed size is shown only in that case.
                            if (owner.registrar.app.getPreferences().getBoolean("auto_delete_pkg", true)) {
                                DownloadTasks.deleteTaskAsync(downloadRecord, false);
                                String msg = "已删除" + downloadRecord.gameName + "安装包，节省" + JsonUtils.formatSize(downloadRecord.fileSize) + "空间，可在设置中关闭自动删除。";
                                owner.registrar.app.showAnimationsToast(msg, null, 0, 0);
                            } else {
                                DownloadTasks.deleteTaskAsync(downloadRecord, true);
                            }

                            // The stat string is joined with backticks. For example, game 42 with
                            // an empty channel gives installsuccess`42`a` when no browser download
                            // is pending, or gsxz in place of a when one is, and the pending mark
                            // is then cleared.
                            if (QuickDownloadManager.isBrowserPending(downloadRecord.gameId)) {
                                StatReporter.getInstance().countStat("installsuccess`" + downloadRecord.gameId + "`gsxz`" + channel);
                                QuickDownloadManager.removePendingBrowser(downloadRecord.gameId);
                            } else {
                                StatReporter.getInstance().countStat("installsuccess`" + downloadRecord.gameId + "`a`" + channel);
                            }
                        }

                        // 刷新已安装列表
                        owner.registrar.app.getInstalledGameManager().refreshGameInfoIfNeeded(true);
                        // 刷新升级列表
                        owner.registrar.app.getInstalledGameManager().uploadGameProperties(true);
                        Logger.debug("czs-runUpgradeListTasks");

                        // The notification id is the hash code of the string combined from game id
                        // and package name, so only a notification posted under that same id is
                        // cancelled.
                        owner.registrar.app.getNotificationManager().cancel(BusinessUtil.combineIdAndKey(gameInfo.gameId, gameInfo.packageName).hashCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else { // 新安装完成

                    // 没有对应的下载记录，该应用可能是通过其他途径安装的
                    Bundle data = new Bundle();
                    data.putParcelable("installed_game_info", gameInfo);
                    // 通知其他业务进程找到此包但是没有下载记录，需要添加
                    BackProcMessenger.sendParcelable(MessageType.PACKAGE_INSTALLED_HAS_NO_RECORD.ordinal(), data);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
