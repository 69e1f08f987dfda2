/*
 * Static entry points that start, resume, pause, stop, cancel and delete game downloads. Starting
 * parses the game JSON in buildRecords into one APK record plus one per data package; createRecord
 * saves each through DownloadDao and posts it to the foreground messenger as message 20001.
 * Resume, pause, stop, pending-resume and cancel share one dispatch rule: a connected foreground
 * process gets a coded message, otherwise DownloadService.instance is called directly, or the
 * service is started when no instance exists. Deletion removes the app and packet records, reports
 * stats, tells web pages the game's new state and can delete files.
 */
package cn.brivovia.gamemanager.module.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.ipc.ForegroundMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.system.service.DownloadService;

import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download helper class.
 *
 */
public class DownloadTasks {

    /**
     * Matches "/sdcard" preceded by any number of "/mnt" segments, ignoring case. createRecord
     * swaps the match for the external storage root, so with root "/storage/emulated/0" the path
     * "/mnt/sdcard/Android/obb/g" becomes "/storage/emulated/0/Android/obb/g".
     */
    private static final Pattern SDCARD_PATTERN = Pattern.compile("(?:/mnt)*/sdcard", Pattern.CASE_INSENSITIVE);

    /**
     * Always runs the download-condition check and passes neither a view nor a listener.
     */
    public static void startTask(JSONObject gameInfoObj) {
        startTaskWithView(null, gameInfoObj, true);
    }

    public static void startTaskWithFlag(JSONObject gameInfoObj, boolean checkBillingAndData) {
        startTaskWithView(null, gameInfoObj, checkBillingAndData);
    }

    public static void startTaskWithView(WebView view, JSONObject gameInfoObj, boolean checkBillingAndData) {
        startTaskWithCallback(view, gameInfoObj, checkBillingAndData, null);
    }

    /**
     * With checkBillingAndData false, preStartOk stays true and records are built without any
     * check. A failed check simply returns, with no toast and no listener call. Any exception, for
     * example a JSONException from a missing key in buildRecords, calls onFailure, shows a toast
     * and counts a stat built from the JSON text and the exception message. Unlike startTasks,
     * both listener calls here receive the outer object passed in.
     */
    public static void startTaskWithCallback(
            WebView view,
            JSONObject gameInfoObj,
            final boolean checkBillingAndData,
            JsonResultListener listener) {
        try {
            boolean preStartOk = true;
            if (checkBillingAndData) {
                preStartOk = GameDownloadHelper.checkDownloadConditionsFromJson(gameInfoObj);
            }
            if (preStartOk) {
                // buildRecords is private and both of its callers pass false, so every 20001
                // message it produces carries add_queue false.
                DownloadTasks.buildRecords(gameInfoObj, false);
                if (listener != null) {
                    listener.onSuccess(gameInfoObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(gameInfoObj);
            }
            BrivoViaClientApplication.instance().showAnimationsToast("启动下载任务失败.", null,
                    0, 0);
            StatReporter.getInstance().countStat("btn_down_error`"
                    + gameInfoObj.toString() + "`" + e.getMessage() + "`");
        }
    }

    /**
     * Every element must be a JSONObject: the cast sits outside the try, so a wrong element type
     * ends the loop with an exception. The listener is called without a null check. A failure in
     * one task shows a toast and counts a stat, then the loop moves on to the next task; no
     * failure callback is made.
     */
    public static void startTasks(List tasks, JsonResultListener listener) {
        for (Object task : tasks) {
            JSONObject gameInfoObj = (JSONObject) task;
            try {
                // Read before the condition check, so an object without "gameInfo" fails before
                // any check runs, and onSuccess receives this inner object rather than the outer
                // one.
                JSONObject innerInfoObj = gameInfoObj.getJSONObject("gameInfo");
                boolean preStartOk = GameDownloadHelper.checkDownloadConditionsFromJson(gameInfoObj);
                if (preStartOk) {
                    buildRecords(gameInfoObj, false);
                    listener.onSuccess(innerInfoObj);
                }
            } catch (Exception e) {
                BrivoViaClientApplication.instance().showAnimationsToast("启动下载任务失败.", null,
                        0, 0);
                StatReporter.getInstance().countStat("btn_down_error`" + gameInfoObj.toString() + "`" + e.getMessage()
                        + "`");
            }
        }
    }

    public static void resumeTask(int gameId, String pkgName) {
        resumeTaskWithExtra(gameId, pkgName, null);
    }

    /**
     * Does nothing when no app record exists for the game and package. The remaining bytes of the
     * APK record and the optional packet record are summed. For example, an APK of 100 with 40
     * downloaded plus a packet of 500 with 100 downloaded gives 460.
     */
    public static void resumeTaskWithExtra(final int gameId, final String pkgName, final JSONObject extraJson) {
        DownloadDao dao = (DownloadDao) ServiceLocator.get(DownloadDao.class);
        DownloadRecord appRecord = dao.getAppRecord(gameId, pkgName);
        if (appRecord != null) {

            long requiredSize = appRecord.fileSize - appRecord.downloadedSize;
            DownloadRecord packetRecord = dao.getPacketRecord(gameId, pkgName);
            if (packetRecord != null) {
                requiredSize += packetRecord.fileSize - packetRecord.downloadedSize;
            }

            boolean startDownload = true;
            // The resume check runs only when bytes remain; a total of zero or less goes straight
            // to dispatch.
            if (requiredSize > 0) {
                startDownload = GameDownloadHelper.checkResumeConditions(requiredSize, appRecord.gameName, appRecord.gameId, extraJson);
            }

            if (startDownload) {
                dispatchResumeTask(gameId, pkgName, extraJson);
            }

        }
    }

    /**
     * Same routing as the other commands. When the service has to be started, the Intent carries
     * no game data, so this call only starts the service and does not itself resume the game.
     */
    private static void dispatchResumeTask(final int gameId, final String pkgName, final JSONObject extraJson) {
        // 优先向前台进程发送消息
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        if (application.isForegroundConnected()) {
            ForegroundMessenger messenger = application.getForegroundMessenger();
            Bundle data = new Bundle();
            data.putInt("game_id", gameId);
            data.putString("pkg_name", pkgName);
            // An absent extra is sent as "{}", so the receiver always gets a JSON object string.
            data.putString("json_object", extraJson != null ? extraJson.toString() : "{}");
            messenger.send(20003, data);
        } else {
            // 否则在当前进程中执行
            if (DownloadService.instance != null) {
                DownloadService.instance.resumeDownloadInternal(gameId, pkgName, extraJson);
            } else {
                application.startService(new Intent(application, DownloadService.class));
            }
        }
    }

    public static void pauseTask(int gameId, String pkgName,
                                    boolean checkAfterPaused) {
        pauseTaskWithExtra(gameId, pkgName, checkAfterPaused, null);
    }

    /**
     * checkAfterPaused travels as should_callback_js, and download_error is always false from this
     * entry point. Without a foreground connection, the same two flags go to
     * pauseDownloadInternal.
     */
    public static void pauseTaskWithExtra(final int gameId, final String pkgName,
                                   final boolean checkAfterPaused, final JSONObject extraJson) {
        // 优先向前台进程发送消息
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        if (application.isForegroundConnected()) {
            Bundle data = new Bundle();
            data.putInt("game_id", gameId);
            data.putString("pkg_name", pkgName);
            data.putBoolean("should_callback_js", checkAfterPaused);
            data.putBoolean("download_error", false);
            data.putString("json_object", extraJson != null ? extraJson.toString() : "{}");
            application.getForegroundMessenger().send(20002, data);
        } else {
            // 否则在当前进程中执行
            if (DownloadService.instance != null) {
                DownloadService.instance.pauseDownloadInternal(gameId, pkgName, checkAfterPaused, false, extraJson);
            } else {
                application.startService(new Intent(application, DownloadService.class));
            }
        }
    }

    /**
     * isStopSelf is sent as cancel_notify and isNoWifi as auto_stop; without a foreground
     * connection, both go to pauseAll in the same order.
     */
    public static void stopTasks(boolean isStopSelf, boolean isNoWifi) {
        // 优先向前台进程发送消息
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        if (application.isForegroundConnected()) {
            Bundle data = new Bundle();
            data.putBoolean("cancel_notify", isStopSelf);
            data.putBoolean("auto_stop", isNoWifi);
            application.getForegroundMessenger().send(20005, data);
        } else {
            // 否则在当前进程中执行
            if (DownloadService.instance != null) {
                DownloadService.instance.pauseAll(isStopSelf, isNoWifi);
            } else {
                application.startService(new Intent(application, DownloadService.class));
            }
        }
    }

    public static void resumePendingTasks() {
        // 优先向前台进程发送消息
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        if (application.isForegroundConnected()) {
            // The message carries no Bundle; code 20006 alone identifies the request.
            application.getForegroundMessenger().send(20006, null);
        } else {
            // 否则在当前进程中执行
            if (DownloadService.instance != null) {
                DownloadService.instance.restoreQueuedDownloads();
            } else {
                application.startService(new Intent(application, DownloadService.class));
            }
        }
    }

    static void cancelTask(DownloadRecord record) {
        // 优先向前台进程发送消息
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        if (application.isForegroundConnected()) {
            // The whole record is sent as a Parcelable rather than unpacked into a Bundle.
            application.getForegroundMessenger().sendParcelable(
                    20004, record);
        } else {
            // 否则在当前进程中执行
            if (DownloadService.instance != null) {
                DownloadService.instance.cancelDownload(record);
            } else {
                application.startService(new Intent(application, DownloadService.class));
            }
        }
    }

    /**
     * Required keys are base.gameId, base.gameName, base.category and base.gameIcon, plus
     * pkg.apk.pkgName, versionName, versionCode, downloadUrl, fileSize and pkgId. Each entry of
     * the optional pkg.data array needs downloadUrl, fileSize and pkgId. A missing key throws
     * JSONException, which can come after earlier records were already saved and posted. Array
     * index 0 is the APK and data entry i-1 fills index i, so two data entries give three records.
     */
    private static DownloadRecord[] buildRecords(
            JSONObject gameInfoObj, boolean checkAfterPaused) throws JSONException {
        JSONObject infoObj = gameInfoObj.getJSONObject("gameInfo");

        JSONObject baseObj = infoObj.getJSONObject("base");
        JSONObject pkgObj = infoObj.getJSONObject("pkg");
        JSONObject apkObj = pkgObj.getJSONObject("apk");
        JSONArray dataObjs = null;
        if (pkgObj.has("data")) {
            dataObjs = pkgObj.getJSONArray("data");
        }

        int gameId = baseObj.getInt("gameId");
        String gameName = baseObj.getString("gameName");
        String category = baseObj.getString("category");

        if (dataObjs != null && dataObjs.length() > 0) {
        }

        String gameIcon = baseObj.getString("gameIcon");
        String pkgName = apkObj.getString("pkgName");
        String versionName = apkObj.getString("versionName");
        int versionCode = apkObj.getInt("versionCode");

        // Download records: the APK plus one per data package
        int count = 1;
        if (dataObjs != null) {
            count += dataObjs.length();
        }
        DownloadRecord[] records = new DownloadRecord[count];

        // The APK uses 0, and every data package is created with appType + 1, so all packages
        // share type 1.
        int appType = 0; // main APK
        String obbPath = "";
        // 渠道统计
        int defaultCh = JsonUtils.optBoolean(apkObj, "isDefaultCh") ? 1 : 0;
        // When oldGameId is absent or not positive, the current gameId is used, and the result is
        // stored as the record's localGameId.
        int oldGameId = JsonUtils.optInt(baseObj, "oldGameId", 0);
        if (oldGameId <= 0) {
            oldGameId = gameId;
        }

        // For a default channel, overrideChId is used, falling back to the application's own
        // channel id when empty. Otherwise chId is used. A non-empty id that BusinessUtil does not
        // recognise as encoded is replaced by its Base64-encrypted form; an empty id stays empty.
        String channelId;
        if (defaultCh == 1) {
            channelId = JsonUtils.optString(apkObj, "overrideChId");
            // fallback
            if (TextUtils.isEmpty(channelId)) {
                channelId = BusinessUtil.getChannelId(BrivoViaClientApplication.instance());
            }
        } else {
            channelId = JsonUtils.optString(apkObj, "chId");
        }
        if (!TextUtils.isEmpty(channelId) && !BusinessUtil.isEncodedChannel(channelId)) {
            channelId = BusinessUtil.encryptToBase64(channelId);
        }

        if (count > 1) {
            // Only the first data entry's extractPath is read, and that one value is given to
            // every record; with no data packages it stays "".
            obbPath = dataObjs.getJSONObject(0).has("extractPath") ?
                    dataObjs.getJSONObject(0).getString("extractPath") : "";
        }

        /* Main APK */
        records[0] = createRecord(
                gameId,
                pkgName,
                gameName,
                versionName,
                versionCode,
                apkObj.getString("downloadUrl"),
                gameIcon,
                "",
                apkObj.getLong("fileSize"),
                -1,
                category,
                appType,
                obbPath,
                apkObj.getInt("pkgId"),
                checkAfterPaused,
                count > 1,
                channelId,
                defaultCh,
                oldGameId,
                gameInfoObj
        );

        /* OBB files */
        for (int i = 1; i < count; i++) {
            // Record i is built from data entry i-1, because index 0 of records holds the APK.
            JSONObject obbObj = dataObjs.getJSONObject(i - 1);

            records[i] = createRecord(
                    gameId,
                    pkgName,
                    gameName,
                    versionName,
                    versionCode,
                    obbObj.getString("downloadUrl"),
                    gameIcon,
                    "",
                    obbObj.getLong("fileSize"),
                    -1,
                    category,
                    appType + 1,
                    obbPath,
                    obbObj.getInt("pkgId"),
                    checkAfterPaused,
                    count > 1,
                    channelId,
                    defaultCh,
                    oldGameId,
                    gameInfoObj
            );
        }

        return records;
    }

    /**
     * The saved file name is <apksDir>/<pkgName>.<verCode>_<pkgId>, ending in .apk for appType 0
     * and .zip otherwise. For example, package "com.example.game", version 12 and pkgId 345 give
     * "com.example.game.12_345.apk". APK and package files are told apart only by pkgId and the
     * extension.
     */
    private static DownloadRecord createRecord(int gameId, String pkgName,
                                               String gameName, String verName, int verCode, String url,
                                               String icon_url, String extra, long size, int priority, String play_type,
                                               int appType, String obbPath, int pkgId, boolean checkAfterPause,
                                               boolean hasMulti, String chId, int defaultCh, int localGameId,
                                               JSONObject gameInfoObj) {
        // Path of local file saved to
        String savePath = null;
        String extField = null;
        String apksDir = BusinessUtil.getApksDir(
                BrivoViaClientApplication.instance()).toString();
        if (appType == 0) {
            // APK
            savePath = JsonUtils.newStringBuilder().append(apksDir).append('/')
                    .append(pkgName).append('.').append(verCode).append('_')
                    .append(pkgId).append(".apk").toString();
            // The APK record keeps the raw extract path, so it is stored without the sdcard
            // rewrite.
            extField = obbPath;
        } else {
            // OBB
            savePath = JsonUtils.newStringBuilder().append(apksDir).append('/')
                    .append(pkgName).append('.').append(verCode).append('_')
                    .append(pkgId).append(".zip").toString();

            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // A non-empty extract path has every sdcard prefix replaced with the real storage
            // root; an empty one falls back to <storage root>/Android/obb.
            if (obbPath != null && obbPath.length() > 0) {
                Matcher matcher = SDCARD_PATTERN.matcher(obbPath);
                extField = matcher.replaceAll(absolutePath);
            } else {
                extField = absolutePath + "/Android/obb";
            }
        }

        // Image file path
        String iconPath = "";
        if (icon_url != null && icon_url.length() > 0) {
            try {
                URI uri = URI.create(icon_url);
                final String path = uri.getPath();
                // The last path segment is kept with its leading slash, so a URL path "/img/a.png"
                // gives "<imagesDir>/a.png". A URL that cannot be parsed, or one that has no path,
                // throws here; the exception is caught and iconPath stays "".
                String icon_file_name = path.substring(path.lastIndexOf('/'));
                iconPath = JsonUtils.newStringBuilder()
                        .append(BusinessUtil.getImagesDir(BrivoViaClientApplication.instance()).toString())
                        .append(icon_file_name).toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        DownloadRecord record = new DownloadRecord(gameId, pkgName, gameName,
                verName, verCode, url, savePath, icon_url, iconPath, extra, 0,
                size, 0, 100, priority, play_type, appType, extField, pkgId,
                chId, defaultCh, localGameId);

        boolean stored = false;
        // Only APK records are announced as a new task (arg1 2), counted as a btn_down or ad_down
        // stat and get an icon fetch. Package records are saved separately and counted with their
        // playType.
        if (appType == 0) {
            stored = ((DownloadDao) ServiceLocator.get(DownloadDao.class)).saveAppRecord(record);

            // broadcast message
            BrivoViaClientApplication.instance().getMessagePump()
                    .sendMessageArg1(MessageType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, record, 2);

            StatBuilder.reportPair(gameInfoObj, "btn_down", "ad_down");

            // 缓存图片
            cacheIcon(record);
        } else {
            stored = ((DownloadDao) ServiceLocator.get(DownloadDao.class)).savePacketRecord(record);
            StatReporter.getInstance().countStat("btn_downdp`a`" + record.gameId + "`" +
                    record.playType);
        }

        // A 20001 message is sent whether or not the save succeeded. add_queue is true only when
        // the record was stored and checkAfterPause was true; a failed save always sends false.
        if (stored) {
            Bundle data = new Bundle();
            data.putParcelable("parcelable_val", record);
            data.putBoolean("add_queue", checkAfterPause);
            BrivoViaClientApplication.instance().getForegroundMessenger().send(
                    20001, data);
        } else {
            Bundle data = new Bundle();
            data.putParcelable("parcelable_val", record);
            data.putBoolean("add_queue", false);
            BrivoViaClientApplication.instance().getForegroundMessenger().send(
                    20001, data);
        }

        return record;
    }

    /**
     * Fills record.localPath with an icon. If that file is missing, a copy is first looked for in
     * the web images directory under the same name, then under an alternate name. A found copy is
     * copied over, DOWNLOAD_EVENT_ICON_DOWNLOADED is broadcast and the method returns. All
     * exceptions are printed and swallowed, so icon trouble never undoes record creation.
     */
    private static void cacheIcon(DownloadRecord record) {
        try {
            String iconFilePath = record.localPath;
            boolean exists = NativeUtil.fileExists(iconFilePath);
            if (!exists) {
                String cacheIconDir = BusinessUtil.getWebImagesDir(
                        BrivoViaClientApplication.instance()).getAbsolutePath();
                String cacheIconFilePath = iconFilePath.substring(iconFilePath.lastIndexOf('/'));
                String cacheIconPath = cacheIconDir + cacheIconFilePath;

                // 先检查是否有缓存文件，有缓存就直接复制
                exists = NativeUtil.fileExists(cacheIconPath);
                if (exists) {
                    JsonUtils.copyFile(cacheIconPath, iconFilePath);
                    // broadcast message
                    BrivoViaClientApplication.instance().getMessagePump()
                            .sendMessageArg1(MessageType.DOWNLOAD_EVENT_ICON_DOWNLOADED,
                                    record, 1);
                    return;
                }
                // then try the alternative cache file name
                int packageIndex = cacheIconFilePath.indexOf('-');
                if (packageIndex == -1) {
                    cacheIconPath = cacheIconDir + cacheIconFilePath.replace(".", "_.");
                } else {
                    cacheIconPath = cacheIconDir + cacheIconFilePath.replace("_", "");
                }
                exists = NativeUtil.fileExists(cacheIconPath);
                if (exists) {
                    JsonUtils.copyFile(cacheIconPath, iconFilePath);
                    // broadcast message
                    BrivoViaClientApplication.instance().getMessagePump()
                            .sendMessageArg1(MessageType.DOWNLOAD_EVENT_ICON_DOWNLOADED,
                                    record, 1);
                    return;
                }
            }
            // Reached when localPath already exists or neither cached name was found; in both
            // cases a download of logoUrl into localPath is started. The listener's path is
            // <imagesDir>/<gameId>.img for a positive id (42 gives "42.img"), otherwise
            // <imagesDir>/<packageName>_<versionName>.img.
            String iconPath = null;
            if (record.gameId > 0) {
                iconPath = BusinessUtil
                        .getImagesDir(BrivoViaClientApplication.instance())
                        .toString()
                        + "/" + record.gameId + ".img";
            } else {
                iconPath = BusinessUtil
                        .getImagesDir(BrivoViaClientApplication.instance())
                        .toString()
                        + "/"
                        + record.packageName
                        + "_" +
                        record.versionName + ".img";
            }
            BrivoViaClientApplication.instance().getImageDownloadManager()
                    .downloadFile(record.logoUrl, record.localPath,
                           new IconDownloadListener(record, iconPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasActiveTasks() {
        // Returns true when any stored record is in one of these six state values, as decided by
        // DownloadDao.hasRecordInStates.
        int[] phaseFilter = {0, 1, 8, 7, 9, 4};
        return hasTaskInStates(phaseFilter);
    }

    public static boolean hasTaskInStates(int[] phaseFilter) {
        DownloadDao dao = (DownloadDao) ServiceLocator.get(DownloadDao.class);
        return dao.hasRecordInStates(phaseFilter);
    }

    public static JSONObject getAllTasksJson() {
        DownloadDao dao = (DownloadDao) ServiceLocator.get(DownloadDao.class);
        return dao.getDownloadProgressJson();
    }

    public static void deleteTaskAsync(DownloadRecord record, boolean keepFiles) {
        // Hands deleteTask to TaskExecutor instead of running it inline.
        TaskExecutor.execute(new DeleteDownloadRecordTask(record, keepFiles));
    }

    /**
     * A null record is ignored. The packet record is looked up before the app record is deleted,
     * because the lookup uses the same gameId and package. Database rows are removed before any
     * stats, notifications or file deletion.
     */
    static void deleteTask(DownloadRecord record, boolean keepFiles) {
        if (record != null) {
            final BrivoViaClientApplication application = BrivoViaClientApplication.instance();

            DownloadDao dao = (DownloadDao) ServiceLocator.get(DownloadDao.class);

            // Remove the data package record along with the APK record
            DownloadRecord dpRecord = dao.getPacketRecord(record.gameId, record.packageName);

            dao.deleteAppRecord(record.gameId, record.packageName);
            if (dpRecord != null) {
                // The packet record is deleted by its playType value, not by game id and package.
                dao.deletePacketRecord(dpRecord.playType);
            }

            // Send stats
            if (record.retryCount != 3) {
                try {
                    long[] rangeInfo = DownloadRangeReader.readRangeInfoWithFlag(application, record);
                    if (rangeInfo != null) {
                        StatReporter.getInstance().countStat(

                                String.format("btn_delete`wdyx_qbyx_pp`%d`%d_%d_%d",
                                        record.gameId, rangeInfo[2], rangeInfo[1], rangeInfo[0]));
                        Logger.debug(">>>> deleted unfinished download task, time consumed: "
                                + rangeInfo[0] + ", downloaded: " + rangeInfo[1] + ", file length: "
                                + rangeInfo[2]);
                    } else {
                        StatReporter.getInstance().countStat(
                                String.format("btn_delete`wdyx_qbyx_pp`%d`0_0_0",
                                        record.gameId));
                    }
                    StatReporter.getInstance().countStat(
                            "btn_deleteapktask`a`" + record.gameId + "`");
                    if (dpRecord != null) {
                        StatReporter.getInstance().countStat(
                                "btn_deletedp`a`" + record.gameId + "`"
                                        + record.playType);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            } else {
                // With retryCount equal to 3, only this single stat is counted.
                StatReporter.getInstance().countStat(
                        "btn_deleteapk`wdyx_qbyx_pp`" + record.gameId + "`");
            }

            // Notify new state of this game
            notifyPackageStates(record);

            // Clear flag of extracted package data
            application.getPreferences().edit()
                    .remove("pref_extracted_data_package_" + record.packageName)
                    .commit();

            // Queued after the preference flag is committed, with commit writing synchronously;
            // the file deletions below still run after this is queued.
            TaskExecutor.execute(new SdcardSizeCheckTask(application));

            // keepFiles true leaves every file on disk. Otherwise, for the APK record and any
            // packet record, extraInfo and extraInfo + ".cfg" are deleted; localPath is deleted
            // for the APK record only.
            if (!keepFiles) {
                // Delete files
                JsonUtils.deleteFile(record.extraInfo);
                JsonUtils.deleteFile(record.localPath);
                JsonUtils.deleteFile(record.extraInfo + ".cfg");
                if (dpRecord != null) {
                    JsonUtils.deleteFile(dpRecord.extraInfo);
                    JsonUtils.deleteFile(dpRecord.extraInfo + ".cfg");
                }
            }
        }
    }

    /**
     * Sends the new state of the game to the web pages.
     *
     * @param record
     * 				: The deleted record.
     */
    private static void notifyPackageStates(DownloadRecord record) {
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();

        // Change the states of games in WebView.
        Bundle data = new Bundle();
        data.putParcelable("download_record", record);
        InstalledGameInfo info = application.getInstalledGameManager()
                .getInstalledGame(record.packageName);
        // "301" means installed with a lower versionCode than the record (installed 10, record
        // 12); "300" means installed at the same or a newer version; "0" means not installed.
        String stateCode;
        if (info != null) {
            if (info.versionCode < record.versionCode) {
                stateCode = "301";
            } else {
                stateCode = "300";
            }
        } else {
            stateCode = "0";
        }
        data.putInt("gameId", record.gameId);
        data.putString("pkgName", record.packageName);
        data.putString("state", stateCode);
        data.putString("data", "{}");
        // The message id is the enum's ordinal, so reordering MessageType changes the id that is
        // sent.
        BackProcMessenger.sendParcelable(
                MessageType.WEBVIEW_PKG_STATES_CHANGE.ordinal(), data);
    }

}
