/*
 * Starts and holds the app's process-wide state: onCreate decides whether this pid is the main
 * process and builds the message pump, key-value store, error handler and upgrade manager for
 * every process, while only the main process logs in, unpacks html templates and prepares
 * downloads. Startup is split between the calling thread and tasks on TaskExecutor; initBackground
 * spins until baseInitDone is set, then under initLock installs templates, repairs download
 * records and waits on downloadReady and recommendFinished before setting appReady. Network
 * replies come back through onRequestFinished and onRequestError by request id. Settings go
 * through one SharedPreferences file, wrapped in RemoteSharedPreferences in the main process.
 */
package cn.brivovia.gamemanager.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebSettings;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.util.AccountLogger;
import cn.brivovia.gamemanager.biz.assistant.AssistantManager;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlMapping;
import cn.brivovia.gamemanager.biz.base.prefs.RemoteSharedPreferences;
import cn.brivovia.gamemanager.biz.debug.DebugLogStarter;
import cn.brivovia.gamemanager.biz.error.ErrorHandler;
import cn.brivovia.gamemanager.biz.error.NativeCrashLogger;
import cn.brivovia.gamemanager.biz.install.InstallManager;
import cn.brivovia.gamemanager.biz.install.InstalledGameManager;
import cn.brivovia.gamemanager.biz.install.ReceiverRegistrar;
import cn.brivovia.gamemanager.biz.upgrade.UpgradeAppManager;
import cn.brivovia.gamemanager.biz.quickdown.QuickDownloadManager;
import cn.brivovia.gamemanager.biz.n.PlayTimeMonitor;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.n.StatSender;
import cn.brivovia.gamemanager.biz.traffic.TrafficMonitor;
import cn.brivovia.gamemanager.biz.util.AlarmCanceller;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.InstallEnvironment;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.archive.ArchiveReader;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.lib.datadroid.util.DeviceIdUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.model.db.DbHelperFactory;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.PkgDao;
import cn.brivovia.gamemanager.model.pojo.AnimationsToastInfo;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.cache.BitmapCache;
import cn.brivovia.gamemanager.module.cache.ExpiringCache;
import cn.brivovia.gamemanager.module.cache.KvStore;
import cn.brivovia.gamemanager.module.download.DownloadRangeReader;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.download.ImageDownloadManager;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.ipc.ForegroundEventHandler;
import cn.brivovia.gamemanager.module.ipc.ForegroundMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.net.api.HtmlTemplateInfos;
import cn.brivovia.gamemanager.net.api.SplashUpdateInfos;
import cn.brivovia.gamemanager.net.request.BrivoViaRequestManager;
import cn.brivovia.gamemanager.net.request.RequestFactory;
import cn.brivovia.gamemanager.system.service.DownloadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 应用启动入口
 *
 */
public class BrivoViaClientApplication extends Application implements RequestListener, MessageListener {

    /**
     * Filled in by loadBuildInfo from the package's versionCode; stays 0 if the lookup fails.
     */
    public static int appVersionCode;
    /**
     * Concatenation of version name, session id, channel id, template version and the build string
     * resource; stays empty when loadBuildInfo catches an error.
     */
    public static String buildInfo = "";

    /**
     * Assigned first thing in onCreate, so code that runs later in the process can reach the
     * application through instance().
     */
    static BrivoViaClientApplication instance;

    /**
     * Serializes the copy of the bundled pkgs database in getPkgDao so that two threads cannot
     * write the file at once.
     */
    private static final Object dbLock = new Object();
    /**
     * Held by initBackground around the whole template and download setup, so a second
     * BackgroundInitTask waits for the first to finish.
     */
    static final Object initLock = new Object();
    /**
     * Process-wide string cache shared by the static cacheString helpers and getSessionCache; it
     * is built with 200 * 1024 = 204800, measured the way StringSizeCache measures entries.
     */
    private static android.support.v4.util.LruCache<String, String> stringCache = new StringSizeCache(200 * 1024);

    private SharedPreferences preferences = null;

    private NotificationManager notificationManager;
    private PkgDao pkgDao;
    private UpgradeAppManager upgradeAppManager;
    private KvStore kvStore;
    private BitmapCache bitmapCache;
    private PendingIntent downloadPendingIntent;
    private MessagePump messagePump;
    private BrowserTab browserTab;

    AccountComponent accountComponent = null;
    /**
     * Only read through getExpiringCache here; it stays null unless it is set elsewhere.
     */
    ExpiringCache expiringCache = null;

    private ForegroundMessenger foregroundMessenger;

    private String apiHost = null;
    private String defaultUserAgent;
    private ImageDownloadManager imageDownloadManager;

    /**
     * Lazily parsed from the "pref_strategies_clicked_list" preference by getClickedStrategies.
     */
    private JSONObject clickedStrategies;

    /**
     * initBackground busy-waits on this flag; nothing in this class sets it.
     */
    boolean baseInitDone;

    /**
     * Set in onCreate for the main process only; getHtmlDir fills it lazily for other callers.
     */
    private String htmlDir;
    private UrlMapping urlMapping;

    /**
     * Guards onMainActivityCreate: it starts true so the first activity does not launch a second
     * background init, and resetState clears it so the next activity creation does.
     */
    boolean sizeCheckReady = true;

    /**
     * true while the html templates still have to be checked.
     */
    private boolean templateCheckPending = true;

    /**
     * true if App's initialization is finished.
     */
    private boolean appReady;

    /**
     * Preference key marking that html.zip was unpacked once; the main process appends the version
     * name, so each new app version unpacks the bundled templates again.
     */
    private String unzippedFlagKey = "pref_key_ever_unzipped_builtin_html_res_";

    /**
     * Result of computeMainProcess; it picks which branch of onCreate runs and how getPreferences
     * wraps the shared preferences.
     */
    boolean mainProcess = false;

    /**
     * The time of last template update check.
     */
    long lastTemplateCheck = 0;

    /**
     * Created only in the non-main branch of onCreate, so getInstalledGameManager returns null in
     * the main process unless it is set elsewhere.
     */
    InstalledGameManager installedGameManager;

    ErrorHandler errorHandler;

    private PlayTimeMonitor playTimeMonitor;
    private TrafficMonitor trafficMonitor;

    ReceiverRegistrar receiverRegistrar;

    private AssistantManager netManager;

    private InstallManager installManager;

    /**
     * Two entries after requestSdCardSizeCheck, internal storage first and then the SD card; null
     * before the first check.
     */
    private List sdCardSizes;

    @TargetApi(9)
    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before any other step, because the code below and the tasks it starts reach
        // the application through instance.
        instance = this;

        mainProcess = computeMainProcess();

        // Registered for DOWNLOADED_SERVICE_KILLED before any init task runs, because
        // initBackground posts that message so that onMessage starts the download service.
        messagePump = new MessagePump();
        messagePump.addListener(MessageType.DOWNLOADED_SERVICE_KILLED, this);

        // Debug builds only: the VM policy logs leaked SQLite objects, and from API 11 every
        // violation the builder can detect.
        if (Logger.isDebugEnabled() && Build.VERSION.SDK_INT >= 9) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectLeakedSqlLiteObjects();
            if (Build.VERSION.SDK_INT >= 11) {
                builder.detectAll();
            }
            builder.penaltyLog();
            StrictMode.setVmPolicy(builder.build());
        }

        // Blanks the JVM's default http.agent so that HTTP clients relying on it send no inherited
        // user agent string.
        System.setProperty("http.agent", "");

        NativeCrashLogger.setErrorDir(BusinessUtil.getJniCrashDir(this).getAbsolutePath());

        // The store is told which process it lives in, so it can behave differently outside the
        // main process.
        kvStore = new KvStore(mainProcess);
        StatSender.start(this);

        loadBuildInfo();

        NetworkStateHelper.init();

        if (mainProcess) {
            try {
                // Suffixes the unpack flag with the versionName, for example the key plus "3.2";
                // on failure the key keeps no suffix and one flag covers all versions.
                unzippedFlagKey += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception ignored) {
            }

            htmlDir = instance.getFilesDir().getAbsolutePath() + "/html";

            foregroundMessenger = new ForegroundMessenger(new ForegroundEventHandler());
            // Sends message code 10001 with no bundle through the freshly built messenger before
            // the main-process init starts.
            foregroundMessenger.send(10001, (Bundle) null);

            initMainProcess();
        } else {
            // Non-main processes cancel alarms and get their own InstalledGameManager; debug
            // builds also start the debug log.
            AlarmCanceller.cancelAlarms(this);
            installedGameManager = new InstalledGameManager();
            if (Logger.isDebugEnabled()) {
                DebugLogStarter.start();
            }
        }
        // Runs in both processes, after the process-specific setup.
        errorHandler = new ErrorHandler(this);
        startErrorHandler(errorHandler);
        upgradeAppManager = new UpgradeAppManager(mainProcess);

        // Runs AppInitTask on the executor in every process, after the managers above exist.
        startAppInit();
    }

    private void initMainProcess() {
        // Logging is set up before the account component so that the auto-login below can log; the
        // slow remaining work goes to BackgroundInitTask.
        AccountLogger.init(instance);
        accountComponent = new AccountComponent();
        accountComponent.initAndAutoLogin();
        TaskExecutor.execute(new BackgroundInitTask(this));
    }

    private void loadBuildInfo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = pInfo.versionCode;

            // Plain string concatenation with no separators; getVersionName or a BusinessUtil call
            // returning null adds the text "null".
            buildInfo = InstalledPackageUtil.getVersionName(this) +
                    BusinessUtil.getSessionId(this) +
                    BusinessUtil.getChannelId(this) +
                    BusinessUtil.getTemplateVersion(this)
                    + getString(R.string.build);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves appVersionCode at 0 and buildInfo empty.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the lengthy initialization; waits until the base initialization is done.
     */
    public void initBackground() {
        // Polls every 5 ms until the base init on another thread sets baseInitDone; calling this
        // on the UI thread would block it for that whole time.
        while (!baseInitDone) {
            SystemClock.sleep(5);
        }
        synchronized (initLock) {
            // Templates come first because the url mapping just below reads conf/urlmapping.conf
            // from the html directory they produce.
            initTemplates();
            urlMapping = new UrlMapping(instance, htmlDir + "/conf/urlmapping.conf");

            // Download records are repaired before DOWNLOADED_SERVICE_KILLED starts the download
            // service, so the service sees paused or reset states instead of stale running ones.
            resetDownloadRecords();
            messagePump.sendMessage(MessageType.DOWNLOADED_SERVICE_KILLED, this);

            initBitmapCache();
            startSizeCheck();

            // Blocks until downloadReady is set elsewhere, so appReady only turns true after
            // downloads are prepared.
            waitAndStartDownloads();
        }
        // Set outside initLock; initialize() and isAppReady() watch this flag.
        appReady = true;
    }

    private void startAppInit() {
        TaskExecutor.execute(new AppInitTask(this));
    }

    final void updatePackageRecords() {
        // Walks every app download record and, where DownloadRangeReader finds range data for it,
        // writes the two range values back together with the record's own retry count and
        // progress.
        DownloadDao downloadDao = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
        List list = downloadDao.getAllAppRecords();
        for (int i = 0; i < list.size(); i++) {
            DownloadRecord record = (DownloadRecord) list.get(i);
            long[] range = DownloadRangeReader.readRangeInfo(this, record);
            // A null range means no range data was found, and that record is left unchanged.
            if (range != null) {
                downloadDao.updateAppRecordWithError(record.gameId, record.packageName, range[0], range[1], record.retryCount,
                        record.progress);
            }
        }
    }

    private void initBitmapCache() {
        // One eighth of the VM heap limit; a 268435456-byte limit gives a 33554432-byte icon
        // cache.
        int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
        bitmapCache = new BitmapCache(maxSize);
        Logger.debug(">>>> max cache size in bytes for caching icons: " + maxSize);
    }

    final void checkUpgradeVersion() {
        // Compares version names as plain strings, so an upgrade counts only when the new name
        // sorts after the saved one; "2.0" after "1.9" counts because '2' > '1'.
        String curVersionName = InstalledPackageUtil.getVersionName(this);
        String savedVersionName = getPreferences().getString("prefs_key_cur_version_name", null);
        // First run with this key just stores the current name without reporting an upgrade.
        if (savedVersionName == null) {
            getPreferences().edit().putString("prefs_key_cur_version_name", curVersionName).commit();
        } else if (curVersionName.compareTo(savedVersionName) > 0) {
            getPreferences().edit().putString("prefs_key_cur_version_name", curVersionName).commit();
            // Reports the old and new names once and stores the new one, so the next start does
            // not report the same upgrade again.
            StatReporter.getInstance().countStat("selfupgradesuccess`" + savedVersionName + "`" + curVersionName + "`");
        }
    }

    public KvStore getKvStore() {
        return kvStore;
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public NotificationManager getNotificationManager() {
        // Fetched from the system once and cached for later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public PendingIntent getDownloadPendingIntent() {
        // Built once and cached; FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take
        // these extras.
        if (downloadPendingIntent == null) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("request", "request_jump_to_my_games_download_page");
            // The type is part of the intent's identity when PendingIntents are matched, so this
            // one is kept apart from other MainActivity intents.
            i.setType("helloworld");
            downloadPendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return downloadPendingIntent;
    }

    final void reportRootState() {
        // Reports the root state at most once, until the flag in preferences is removed.
        if (!getPreferences().getBoolean("pref_key_checked_root_state", false)) {
            StatReporter.getInstance().countStat(InstallEnvironment.isRooted() ? "root`1``" : "root`0``");
            getPreferences().edit().putBoolean("pref_key_checked_root_state", true).commit();
        }
    }

    public UpgradeAppManager getUpgradeAppManager() {
        return upgradeAppManager;
    }

    public InstalledGameManager getInstalledGameManager() {
        return installedGameManager;
    }

    final void startTrafficMonitor() {
        // Each monitor starter creates and starts its monitor only when none exists yet, so
        // repeated calls do not start a second one.
        if (trafficMonitor == null) {
            trafficMonitor = new TrafficMonitor();
            trafficMonitor.startWatching();
        }
    }

    final void startPlayTimeMonitor() {
        if (playTimeMonitor == null) {
            playTimeMonitor = new PlayTimeMonitor();
            playTimeMonitor.startMonitoring();
        }
    }

    final void startNetManager() {
        if (netManager == null) {
            netManager = new AssistantManager();
            netManager.start();
        }
    }

    private void startErrorHandler(ErrorHandler handler) {
        handler.start();
    }

    final void initTemplates() {
        // Runs at most once until resetState sets the flag again; it is cleared first so that a
        // failure below does not trigger a retry in this run.
        if (templateCheckPending) {
            templateCheckPending = false;

            SharedPreferences sp = getPreferences();

            // The first run of this app version unpacks the bundled html.zip over whatever is
            // installed and records the version from html/version, skipping the comparison below.
            if (!sp.getBoolean(unzippedFlagKey, false)) {// on first run
                try {
                    SharedPreferences.Editor e = getPreferences().edit();
                    replaceTemplateDir(instance.getAssets().open("html.zip"), new File(htmlDir));
                    e.putBoolean(unzippedFlagKey, true).commit();

                    String version = String.valueOf(readInstalledVersion());
                    e.putString("pref_template_version", version).commit();
                    BusinessUtil.setTemplateVersion(version);

                    // On success the comparison is skipped; on an exception the code falls through
                    // and compares versions as usual.
                    return;
                } catch (Exception e) {
                    Logger.error("error " + e);
                    e.printStackTrace();
                }
            }

            // Three versions are compared: bundled in assets, downloaded into
            // .latest_template.zip, and installed in html/version. A missing or unreadable source
            // counts as 0.
            int builtinVersion = 0;
            try {
                builtinVersion = readTemplateVersion(instance.getAssets().open("html.zip"));
            } catch (Exception ignored) {
            }

            final File zipFile = new File(getFilesDir() + "/.latest_template.zip");
            int latestVersion = 0;
            if (zipFile.exists()) {
                try {
                    latestVersion = readTemplateVersion(new FileInputStream(zipFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int installedVersion = readInstalledVersion();

            try {
                // The bundled copy wins only if it is newer than both others; builtin 8, latest 7,
                // installed 6 installs the bundled copy and leaves the downloaded zip in place.
                if (builtinVersion > latestVersion && builtinVersion > installedVersion) {
                    File destFile = new File(htmlDir);
                    // With nothing installed the archive is unpacked straight into html; otherwise
                    // it is unpacked beside it and swapped in by replaceTemplateDir.
                    if (installedVersion > 0) {
                        replaceTemplateDir(instance.getAssets().open("html.zip"), destFile);
                    } else {
                        extractTemplate(instance.getAssets().open("html.zip"), new File(htmlDir));
                    }

                    String version = String.valueOf(builtinVersion);
                    sp.edit().putString("pref_template_version", version).commit();
                    BusinessUtil.setTemplateVersion(version);
                } else if (latestVersion > installedVersion) {
                    File dir = new File(htmlDir);
                    if (installedVersion > 0) {
                        replaceTemplateDir(instance.openFileInput(".latest_template.zip"), dir);
                    } else {
                        extractTemplate(instance.openFileInput(".latest_template.zip"), new File(htmlDir));
                    }

                    // Reached only when the unpack above did not throw, because an exception jumps
                    // to the catch.
                    new File(getFilesDir(), ".latest_template.zip").delete();

                    String version = String.valueOf(latestVersion);
                    sp.edit().putString("pref_template_version", version).commit();
                    BusinessUtil.setTemplateVersion(version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int readInstalledVersion() {
        int installedVersion = 0;
        // Reads html/version in the files dir; a missing or unreadable file gives 0, which
        // initTemplates treats as nothing installed.
        File versionFile = new File(getFilesDir(), "html/version");
        if (versionFile.exists()) {
            FileInputStream vis = null;
            try {
                vis = new FileInputStream(versionFile);
                installedVersion = JsonUtils.readVersion(vis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                JsonUtils.closeQuietly(vis);
            }
        }
        return installedVersion;
    }

    private void replaceTemplateDir(InputStream fis, File dest) throws IOException {
        // Unpacks into tmp_template first, so a failed unpack leaves the current directory in
        // place.
        final File tmpDir = new File(instance.getFilesDir(), "tmp_template");

        extractTemplate(fis, tmpDir);

        File toBeRemoved = new File(dest.getAbsolutePath() + ".to_be_deleted");
        if (dest.exists()) {
            // The old directory is renamed out of the way and deleted on the executor, so the swap
            // does not wait for the recursive delete.
            dest.renameTo(toBeRemoved);
            TaskExecutor.execute(new FileDeleteTask(this, toBeRemoved));
        }
        // The rename return values are not checked; if either rename fails, dest may not hold the
        // new files.
        tmpDir.renameTo(dest);
    }

    private void extractTemplate(InputStream fis, File dest) throws IOException {
        try {
            BufferedInputStream bis = new BufferedInputStream(fis);
            // mark(2) with reset() lets the two leading bytes be read for the format test and then
            // handed to the reader again.
            bis.mark(2);
            int c1 = bis.read() & 0xff;
            int c2 = bis.read() & 0xff;
            bis.reset();
            // gzip magic bytes
            if (c1 == 31 && c2 == 139) {
                ArchiveReader.extract(bis, dest);
            } else {
                JsonUtils.writeStreamToFile(bis, dest);
            }
        } finally {
            // The caller's stream is always closed here, so callers must not reuse it.
            fis.close();
        }
    }

    /**
     * Uses the same two-byte test as extractTemplate, but anything not gzip is read as a zip
     * archive; the stream is closed in every case.
     */
    private int readTemplateVersion(InputStream fis) throws IOException {
        int version;

        BufferedInputStream bis = new BufferedInputStream(fis);
        try {
            bis.mark(2);
            int c1 = bis.read() & 0xff;
            int c2 = bis.read() & 0xff;
            bis.reset();
            // gzip magic bytes
            if (c1 == 31 && c2 == 139) {
                version = readGzipTemplateVersion(bis);
            } else {
                version = readZipTemplateVersion(bis);
            }
        } finally {
            JsonUtils.closeQuietly(bis);
        }
        return version;
    }

    private int readGzipTemplateVersion(InputStream is) {
        // One-element array so the callback can store the parsed number; it stays 0 if no
        // "version" entry is found or an error occurs.
        final int[] version = new int[1];
        try {
            ArchiveReader.locateFile(is, "version", new ReadIntCallback(this, version));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version[0];
    }

    private int readZipTemplateVersion(InputStream fis) {
        int version = 0;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(fis);
            ZipEntry ze;
            // Scans entries in order and stops at the first one named exactly "version"; an
            // archive without it yields 0.
            while ((ze = zis.getNextEntry()) != null) {
                if ("version".equals(ze.getName())) {
                    version = JsonUtils.readVersion(zis);
                    zis.closeEntry();
                    break;
                }
                zis.closeEntry();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            JsonUtils.closeQuietly(zis);
        }
        return version;
    }

    // Not getDeviceId(): Context has an int getDeviceId() since API 34.
    public String getDeviceIdentifier() {
        // The id comes from DeviceIdUtil for this context.
        return DeviceIdUtil.getDeviceId(this);
    }

    private void resetDownloadRecords() {
        DownloadDao downloadDao = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
        // Only with active tasks are unfinished records paused and records whose files are missing
        // reset; error states are reset in every case.
        if (DownloadTasks.hasActiveTasks()) {
            downloadDao.markUnfinishedAsPaused();
            downloadDao.resetRecordsWithMissingFiles();
        }
        downloadDao.resetErrorStates();
    }

    public PkgDao getPkgDao(boolean doInit) {
        // Created once on the first call with doInit true; calls with false before that return
        // null.
        if (pkgDao == null && doInit) {
            File tmpDbFile = getDatabasePath("pkgs.db.tmp");
            String dbPath = instance.getDatabasePath("pkgs.db").getAbsolutePath();

            synchronized (dbLock) {
                // The app's versionCode doubles as the bundled database version; if the lookup
                // fails it stays 1.
                int newPkgDbVersion = 1;
                try {
                    newPkgDbVersion = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                boolean exists = NativeUtil.fileExists(dbPath);
                int curPkgDbVersion = getPreferences().getInt("pref_key_cur_pkgs_db", 0);
                // Copies the gzip asset "pkgs" when the database file is missing or the app's
                // versionCode is above the stored one, for example 42 over 41.
                if (!exists || newPkgDbVersion > curPkgDbVersion) {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new GZIPInputStream(instance.getAssets().open("pkgs"));
                        if (!exists) {
                            // create an empty database file first
                            try {
                                // Makes sure the databases directory and an empty file exist
                                // before the copy writes to the path.
                                String dir = new File(dbPath).getParent();
                                if (!NativeUtil.fileExists(dir)) {
                                    new File(dir).mkdirs();
                                }
                                new File(dbPath).createNewFile();
                            } catch (Exception ignored) {
                            }
                        }

                        String pkgsDbPath;
                        // An existing database last copied at version 9 or later is kept, and the
                        // new rows go to pkgs.db.tmp to be merged; otherwise the file is
                        // overwritten.
                        if (exists && curPkgDbVersion > 8) {
                            pkgsDbPath = tmpDbFile.getAbsolutePath();
                        } else {
                            pkgsDbPath = dbPath;
                        }
                        out = new FileOutputStream(pkgsDbPath);
                        int read;
                        byte[] buff = new byte[4096];
                        while ((read = in.read(buff)) != -1) {
                            out.write(buff, 0, read);
                        }
                        // remember which version of pkgs.db was copied
                        getPreferences().edit().putInt("pref_key_cur_pkgs_db", newPkgDbVersion).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        JsonUtils.closeQuietly(in);
                        JsonUtils.closeQuietly(out);
                    }
                }
            }

            // The helper factory and the dao are set up after the lock is released; the merge
            // below then adds the temp database's rows into the live one.
            DbHelperFactory factory = DbHelperFactory.create(instance);
            pkgDao = (PkgDao) ServiceLocator.getService(PkgDao.class);

            // A temp file exists only when the copy above chose the merge path, or a merge from an
            // earlier run did not finish.
            if (tmpDbFile.exists()) {
                mergePkgsDb("pkgs.db.tmp", tmpDbFile, factory);
            }
        }
        return pkgDao;
    }

    private void mergePkgsDb(String dbFileName, File dbFile, DbHelperFactory factory) {
        boolean inTransaction = false;
        SQLiteDatabase db = null;
        SQLiteDatabase dbTmp = null;
        Cursor cursor = null;
        SQLiteStatement insertState = null;

        // Opens pkgs.db.tmp through a separate helper so it can be read while the main database is
        // open for writing.
        SQLiteOpenHelper dbHelper = new PkgsDbHelper(this, this, dbFileName, null, 1);
        try {
            db = factory.getWritableDatabase();
            dbTmp = dbHelper.getReadableDatabase();
            db.beginTransaction();
            // Recorded so the finally block calls endTransaction only once beginTransaction has
            // succeeded.
            inTransaction = true;
            // INSERT OR IGNORE adds only the pkg_name values the live table lacks; rows already
            // present are kept as they are.
            insertState = db.compileStatement("INSERT OR IGNORE INTO pkgs (pkg_name) VALUES (?)");
            cursor = dbTmp.rawQuery("SELECT pkg_name FROM pkgs", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String pkgName = cursor.getString(0);
                    insertState.bindString(1, pkgName);
                    insertState.executeInsert();

                    Logger.debug(">>>> merge pkgs db, pkg_name=" + pkgName);

                    cursor.moveToNext();
                }
            }
            // Reached only if every insert succeeded; after an exception endTransaction rolls all
            // inserts back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (insertState != null) {
                insertState.close();
            }
            if (inTransaction) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (dbTmp != null) {
                dbTmp.close();
            }
            dbHelper.close();
            // The temp file is deleted even after a failed merge, so the next start does not merge
            // it again.
            if (dbFile.exists()) {
                dbFile.delete();
            }
        }
    }

    final void upgradeDownloadListTable() {
        // Runs only while the preference flag is set; the flag is removed only after the old table
        // was copied and dropped, so a failure leads to a retry later.
        if (getPreferences().getBoolean("pref_need_upgrade_download_list_table", false)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DatabaseHelperFactory.create(this).getWritableDatabase();

                // Uses the pkgDao field directly, so getPkgDao(true) must have run; if it did not,
                // the exception is caught and the flag stays.
                SQLiteDatabase pkgDb = pkgDao.getWritableDatabase();

                cursor = db.rawQuery("SELECT * FROM download_list", null);

                StringBuilder sb = new StringBuilder();

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Columns are read by position, 0 to 12, so the old download_list layout
                        // must keep this column order.
                        String pkgName = cursor.getString(0);
                        String appName = cursor.getString(1);
                        String versionName = cursor.getString(2);
                        int versionCode = cursor.getInt(3);
                        String appUrl = cursor.getString(4);
                        String appDestPath = cursor.getString(5);
                        String iconUrl = cursor.getString(6);
                        String iconLocalPath = cursor.getString(7);
                        String signature = cursor.getString(8);
                        long length = cursor.getLong(9);
                        long fileLength = cursor.getLong(10);
                        int state = cursor.getInt(11);
                        long timestamp = cursor.getLong(12);

                        int gameId = 0;
                        // Looks the package up in the pkgs database; packages with no game id
                        // above 0 are left out of the new table.
                        Cursor c = pkgDb.rawQuery("SELECT game_id, type, category FROM pkgs WHERE pkg_name=?",
                                new String[]{String.valueOf(pkgName)});
                        if (c.moveToFirst()) {
                            gameId = c.getInt(0);
                        }
                        if (gameId > 0) {
                            int type = c.getInt(1);
                            String category = c.getString(2);

                            try {
                                // Renames the cached icon after the last segment of its URL path:
                                // URL path "/b/x.png" with local path "/d/icons/old" gives
                                // "/d/icons/x.png"; without the file, the old path is kept.
                                String filename = URI.create(iconUrl).getPath();
                                String newPath = iconLocalPath.substring(0, iconLocalPath.lastIndexOf('/')) + filename.substring(filename.lastIndexOf
                                        ('/'));
                                if (NativeUtil.fileExists(iconLocalPath)) {
                                    JsonUtils.copyFile(iconLocalPath, newPath);
                                    iconLocalPath = newPath;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sb.delete(0, sb.length());
                            // Builds one INSERT OR IGNORE per row into download_list_new2, with
                            // the game id also used as id; the text values passed to escapeSql are
                            // escaped for the SQL literal.
                            sb.append("INSERT OR IGNORE INTO download_list_new2 ")
                                    .append("(game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, " +
                                            "app_icon_dest_path, signature, downloaded_bytes, file_length, state, timestamp, game_type, " +
                                            "category, id) ")
                                    .append("VALUES ").append("(").append(gameId)
                                    .append(", '").append(pkgName).append("', '").append(JsonUtils.escapeSql(appName))
                                    .append("', '").append(JsonUtils.escapeSql(versionName)).append("', '")
                                    .append(versionCode).append("', '").append(JsonUtils.escapeSql(appUrl))
                                    .append("', '").append(JsonUtils.escapeSql(appDestPath))
                                    .append("', '").append(JsonUtils.escapeSql(iconUrl)).append("', '")
                                    .append(JsonUtils.escapeSql(iconLocalPath)).append("', '")
                                    .append(signature).append("', ")
                                    .append(length).append(", ").append(fileLength).append(", ").append(state)
                                    .append(", ").append(timestamp)
                                    .append(", ").append(type).append(", '").append(category).append("', ")
                                    .append(gameId)
                                    .append(")");

                            db.execSQL(sb.toString());
                        }
                        c.close();

                        cursor.moveToNext();
                    }
                }

                // The old table is dropped only after every row was processed; an earlier
                // exception skips the drop and the flag removal.
                db.execSQL("DROP TABLE download_list");
                getPreferences().edit().remove("pref_need_upgrade_download_list_table").commit();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    final void cleanOldFiles() {
        try {
            // Works in seconds, so the access time from NativeUtil is compared in seconds too.
            final long curTime = System.currentTimeMillis() / 1000;
            File imagesDir = BusinessUtil.getImagesDir(instance);
            final String base = imagesDir.getAbsolutePath();
            String[] files = imagesDir.list();
            for (int i = 0; i < files.length; i++) {
                long last = NativeUtil.lastAccessTime(base + "/" + files[i]);
                // not accessed for three days (in seconds)
                if (last + 259200L < curTime) {
                    new File(imagesDir, files[i]).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void checkSplashUpdate() {
        long lastUpdate = getPreferences().getLong("pref_splahs_update_last_check_time", 0);
        long now = System.currentTimeMillis();
        // Asks again when 86400000 ms (one day) has passed or the clock has moved back past the
        // last check; that time is not updated here.
        if (now < lastUpdate || now - lastUpdate >= 86400000L) {
            instance.getRequestManager().sendRequest(RequestFactory.createSingleFieldRequest(JsonUtils.getDeviceKey(this)), this);
        }
    }

    final void checkTemplateUpdate() {
        long lastUpdate = getPreferences().getLong("pref_template_update_last_check_time", 0);
        // Recorded before the decision, so the field holds the time of this check whether or not a
        // request goes out.
        lastTemplateCheck = System.currentTimeMillis();
        // Skips the request while the clock has not moved back and the stored last update is still
        // inside JsonUtils' update interval.
        if (lastTemplateCheck >= lastUpdate && JsonUtils.isWithinUpdateInterval(lastUpdate)) {
            Logger.error("downloadHtmlTemplates..else");
        } else {
            FileInputStream fis = null;
            try {
                File version = new File(instance.getFilesDir().getAbsolutePath() + "/html/version");
                // Without an installed html/version file no version request is sent at all.
                if (NativeUtil.fileExists(version.getAbsolutePath())) {
                    fis = new FileInputStream(version);
                    int localVersionNumber = readVersionNumber(fis);
                    instance.getRequestManager().sendRequest(RequestFactory.createTemplateVersionRequest(String.valueOf(localVersionNumber)), this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                JsonUtils.closeQuietly(fis);
            }
        }
    }

    private int readVersionNumber(InputStream fis) {
        int version = 0;
        try {
            // Reads at most 8 bytes and stops at the first line break, so "12\n" yields 12; an
            // empty or non-numeric file logs the error and yields 0.
            byte[] b2 = new byte[8];
            int read = fis.read(b2);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < read && b2[i] != '\n' && b2[i] != '\r'; i++) {
                sb.append((char) b2[i]);
            }
            version = Integer.parseInt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    final void scheduleDeviceSpecs() {
        SharedPreferences sp = getPreferences();
        // Makes sure a UUID exists, and the first-activation stats are sent, before the device
        // specs task runs 2000 ms later.
        if (sp.getString("pref_uuid", null) == null) {
            getOrCreateUuid();
        }
        TaskExecutor.executeDelayed(2000L, new DeviceSpecsTask(this));
    }

    private void savePostInitTime(long now) {
        if (now != 0) {
            try {
                Date nowd = new Date(now);
                // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, giving local
                // midnight of the same day.
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
                String formateNow = formater.format(nowd);
                long nextDateTime = formater.parse(formateNow).getTime();
                // valid until two days after the start of today
                long vaildTime = 172800000L + nextDateTime;
                Logger.debug("getInitTime====todayStr=" + formateNow + ",valida=" + vaildTime);
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putLong("pref_init_time", now).commit();
                editor.putLong("pref_init_time_valida", vaildTime).commit();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    final void postDeviceInfo() {
        String imei = BusinessUtil.getImei(this);
        String imsi = BusinessUtil.getImsi(this);
        String deviceModel = Build.MODEL;
        // Missing identifiers are sent as empty strings.
        if (imei == null) {
            imei = "";
        }
        if (imsi == null) {
            imsi = "";
        }
        if (deviceModel == null) {
            deviceModel = "";
        }

        Request request = RequestFactory.createDeviceInfoRequest(imei, imsi, BusinessUtil.getMacAddress2(this), deviceModel);
        instance.getRequestManager().sendRequest(request, this);
    }

    /**
     * @return the stored UUID, generating and saving one if missing.
     */
    public synchronized String getOrCreateUuid() {
        SharedPreferences sp = getPreferences();
        String uuid = sp.getString("pref_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // Saved before the stats are counted, so later calls return this value and the
            // activation stats go out only once.
            getPreferences().edit().putString("pref_uuid", uuid).commit();

            String imei = BusinessUtil.getImei(this);
            String imsi = BusinessUtil.getImsi(this);
            String mac = BusinessUtil.getMacAddress2(this);
            StatReporter.getInstance().countStat("activate`" + imei + "`" + imsi + "`" + mac);
            StatReporter.getInstance().countStat("baseinformation`" + Build.MODEL + "`" + Build.VERSION.RELEASE + "`" + JsonUtils.getDeviceKey
                    (instance));
        }
        return uuid;
    }

    public UrlMapping getUrlMapping() {
        // Built lazily when initBackground has not yet created it; both read conf/urlmapping.conf
        // under the html directory.
        if (urlMapping == null) {
            urlMapping = new UrlMapping(instance, htmlDir + "/conf/urlmapping.conf");
        }
        return urlMapping;
    }

    public void showAnimationsToast(String text, String clickedUrl, int repeat, int process) {
        Thread ct = Thread.currentThread();
        Thread mt = Looper.getMainLooper().getThread();
        AnimationsToastInfo animations = new AnimationsToastInfo(text, clickedUrl, process, repeat, 0);
        // Off the main thread the toast info goes out as a parcelable keyed by the message type's
        // ordinal; on the main thread it goes straight into the message pump with arg1 set to 1.
        if (ct != mt) {
            BackProcMessenger.sendParcelable(MessageType.SHOW_ANIMATIONS_TOAST.ordinal(), animations);
        } else {
            instance.getMessagePump().sendMessageArg1(MessageType.SHOW_ANIMATIONS_TOAST, animations, 1);
        }
    }

    public void showAccountToast(String text, String clickedUrl, int process, int seconds, int type) {
        Thread ct = Thread.currentThread();
        Thread mt = Looper.getMainLooper().getThread();
        AnimationsToastInfo animations = new AnimationsToastInfo(text, clickedUrl, seconds, process, type);
        // Same routing as showAnimationsToast, with the account toast type.
        if (ct != mt) {
            BackProcMessenger.sendParcelable(MessageType.SHOW_ACCOUNT_TOAST.ordinal(), animations);
        } else {
            instance.getMessagePump().sendMessageArg1(MessageType.SHOW_ACCOUNT_TOAST, animations, 1);
        }
    }

    public JSONObject getClickedStrategies() {
        // Parsed from the stored JSON, which defaults to "{}"; if parsing fails the field stays
        // null and the next call tries again.
        if (clickedStrategies == null) {
            String temp = getPreferences().getString("pref_strategies_clicked_list", "{}");
            try {
                clickedStrategies = new JSONObject(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return clickedStrategies;
    }

    public void setClickedStrategies(JSONObject _clickedStrategies) {
        // Null or empty objects are ignored, so this method can never clear the stored list.
        if (_clickedStrategies != null && _clickedStrategies.length() > 0) {
            clickedStrategies = _clickedStrategies;
            getPreferences().edit().putString("pref_strategies_clicked_list", _clickedStrategies.toString()).commit();
        }
    }

    final void startDownloadService() {
        Logger.debug("Start DownloadService");
        // JsonUtils decides whether the service is needed; when it says no, only the log lines
        // run.
        if (JsonUtils.shouldStartDownloadService()) {
            Logger.debug(">>>> DownloadService");
            Intent i = new Intent(this, DownloadService.class);
            startService(i);
        }
        Logger.debug("End DownloadService");
    }

    public InstallManager getInstallManager() {
        // Created on first use and cached; this check is not synchronized.
        if (installManager == null) {
            installManager = new InstallManager();
        }
        return installManager;
    }

    public BrivoViaRequestManager getRequestManager() {
        // Delegates to the request manager's own getInstance.
        return BrivoViaRequestManager.getInstance(this);
    }

    public static BrivoViaClientApplication instance() {
        return instance;
    }

    /**
     * Only the main process builds the foreground messenger; elsewhere callers talk to the
     * service directly.
     */
    public boolean isForegroundConnected() {
        return foregroundMessenger != null;
    }

    /**
     * Once the background side is bound, the stored upgradable apps give the badge its count.
     */
    public void onBackgroundServiceConnected() {
        upgradeAppManager.loadUpgradableApps();
    }

    public String getRootUrl() {
        return "file://" + getHtmlDir();
    }

    /**
     * The WebView's own user agent; the callers append the client's fields to it.
     */
    @TargetApi(17)
    public String getDefaultUserAgent() {
        // Below API 17 there is no such call, so this stays null there.
        if (defaultUserAgent == null && Build.VERSION.SDK_INT >= 17) {
            defaultUserAgent = WebSettings.getDefaultUserAgent(this);
        }
        return defaultUserAgent;
    }

    public String getHtmlDir() {
        // Processes outside main never set htmlDir in onCreate, so it is built here from the files
        // dir.
        if (htmlDir == null || "".equals(htmlDir)) {
            htmlDir = instance.getFilesDir().getAbsolutePath() + "/html";
        }
        return htmlDir;
    }

    public String getInitVersionName() {
        // Stores the first version name seen and returns it unchanged after later upgrades; a
        // missing version name is saved as "".
        String version = getPreferences().getString("pref_init_version_name", "");
        if (TextUtils.isEmpty(version)) {
            version = InstalledPackageUtil.getVersionName(instance);
            if (version == null) {
                version = "";
            }
            getPreferences().edit().putString("pref_init_version_name", version).commit();
        }
        return version;
    }

    public MessagePump getMessagePump() {
        return messagePump;
    }

    public AccountComponent getAccountComponent() {
        return accountComponent;
    }

    public ExpiringCache getExpiringCache() {
        return expiringCache;
    }

    public String getApiHost() {
        // The release host comes from resources; in debug builds the stored override, or the test
        // host, replaces it on every call.
        if (apiHost == null) {
            apiHost = getResources().getString(R.string.api_host);
        }
        if(Logger.isDebugEnabled()) {
            apiHost = getPreferences().getString("pref_setting_client_api_host", getResources().getString(R.string.test_api_host));
        }
        return apiHost;
    }

    public String getH5ApiHost() {
        // Fills the same apiHost field as getApiHost; in debug builds the value comes from the h5
        // host preference instead.
        if (apiHost == null) {
            apiHost = getResources().getString(R.string.api_host);
        }
        if(Logger.isDebugEnabled()) {
            apiHost = getPreferences().getString("pref_setting_client_h5_api_host", getResources().getString(R.string.test_api_host));
        }
        return apiHost;
    }

    public ImageDownloadManager getImageDownloadManager() {
        // Creation is synchronized on the application, so concurrent first calls share one
        // manager.
        synchronized (this) {
            if (imageDownloadManager == null) {
                imageDownloadManager = new ImageDownloadManager();
            }
        }
        return imageDownloadManager;
    }

    /**
     * Reset app's state, and clear most cached data.
     */
    public void resetState() {
        // Setting this again lets the next initTemplates run recheck the templates.
        templateCheckPending = true;
        appReady = false;

        // won't handle lastTemplateCheck here

        sizeCheckReady = false;
        // Clearing sizeCheckReady together with appReady lets onMainActivityCreate start the
        // background init again.
        browserTab = null;

        if (bitmapCache != null) {
            bitmapCache.release();
        }
    }

    public boolean isAppReady() {
        return appReady;
    }

    /**
     * Blocks the calling (non-UI) thread until the background init has run.
     */
    public void initialize() {
        // Polls every 50 ms with no timeout; it returns only after initBackground has set
        // appReady.
        while (!appReady) {
            SystemClock.sleep(50);
        }
    }

    /**
     * After resetState() (the main activity finished) the background init runs again.
     */
    public void onMainActivityCreate() {
        // Both flags are false only after resetState, so only the first activity creation after a
        // reset starts a new BackgroundInitTask.
        if (!appReady && !sizeCheckReady) {
            // Set before the task is queued so that another activity creation in between does not
            // queue a second one.
            sizeCheckReady = true;
            TaskExecutor.execute(new BackgroundInitTask(this));
        }
    }

    private void startSizeCheck() {
        sizeCheckReady = true;
        // Marks the size check as running and starts the polling thread named "CheckSizeTasks".
        new PollingThread(this, "CheckSizeTasks").start();
    }

    public void requestSdCardSizeCheck() {
        synchronized (sdCardLock) {
            // A new list is built on each call, and the pump gets that list with arg1 set to 1.
            sdCardSizes = new ArrayList<MessagePair>(2);
            MessagePair sdcard = JsonUtils.getSdCardSize();
            MessagePair internal = JsonUtils.getInternalSize();
            sdCardSizes.add(internal);
            sdCardSizes.add(sdcard);
            instance.getMessagePump().sendMessageArg1(MessageType.CHECK_SDCARD_SIZE, sdCardSizes, 1);
        }
    }

    public List getSdCardSizes() {
        return sdCardSizes;
    }

    public boolean shouldPromptUpgrade() {
        try {
            // Channels starting with "wm" (any case) need an extra one-week wait after first
            // start; other channels only need the rejection wait.
            boolean nonWmChannel = !BusinessUtil.getChannelId(this).toLowerCase().startsWith("wm");

            long lastRejectTime = getPreferences().getLong("pref_last_reject_upgrade_timestamp", 0);
            // one week in milliseconds
            if (lastRejectTime == 0 || lastRejectTime + 604800000L < System.currentTimeMillis()) {
                if (!nonWmChannel) {
                    PackageManager pm = getPackageManager();
                    PackageInfo myPkgInfo = pm.getPackageInfo(getPackageName(), 0);
                    File apkFile = new File(myPkgInfo.applicationInfo.sourceDir);

                    long firstStart = getPreferences().getLong("tmp_first_start_ts", 0);
                    // The first-start stamp is reset when missing or older than the installed APK
                    // file, so a newer install restarts the week.
                    if (firstStart == 0 || firstStart < apkFile.lastModified()) {
                        firstStart = System.currentTimeMillis();
                        getPreferences().edit().putLong("tmp_first_start_ts", firstStart).commit();
                    }
                    // For "wm" channels the answer is true only a week after that stamp, for
                    // example stamped at s, true once the time passes s + 604800000.
                    nonWmChannel = firstStart + 604800000L < System.currentTimeMillis();
                }
                return nonWmChannel;
            }
        } catch (Exception e) {
        }
        // Also the result when the rejection wait has not passed or any step above throws.
        return false;
    }

    @Override
    public void onMessage(PooledMessage message) {
        // Only DOWNLOADED_SERVICE_KILLED is handled; it starts the download service.
        switch (message.type) {
            case DOWNLOADED_SERVICE_KILLED:
                startDownloadService();
                break;
            default:
                break;
        }
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            // The main process wraps the "BrivoViaClient" file in RemoteSharedPreferences; other
            // processes use the plain file.
            if (mainProcess) {
                preferences = new RemoteSharedPreferences(getSharedPreferences("BrivoViaClient", Context.MODE_PRIVATE));
            } else {
                preferences = getSharedPreferences("BrivoViaClient", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public void clearPreferences() {
        // Drops the cached instance so the next getPreferences call builds it again.
        preferences = null;
    }

    public void clearFromNotificationKeys() {
        // Each removal commits on its own, so five separate writes happen.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove("pref_key_from_notifictions_upgrade").commit();
        editor.remove("pref_key_from_notifictions_special").commit();
        editor.remove("pref_key_from_notifictions_detail").commit();
        editor.remove("pref_key_from_notifictions_id").commit();
        editor.remove("pref_key_from_notifictions_alarm_type_detail").commit();
    }

    public void saveFromPage(String fromPage) {
        getPreferences().edit().putString("pref_key_from_which_page", fromPage).commit();
    }

    public void checkRecommendData() {
        // Off Wi-Fi the flag is set without fetching, so a later start on Wi-Fi does not fetch
        // either.
        if (NetworkStateHelper.getState() != NetworkState.WIFI) {
            getPreferences().edit().putBoolean("recommend_is_showed", true).commit();
        } else {
            if (!getPreferences().getBoolean("recommend_is_showed", false)) {
                Logger.debug("start download recommend data");
                getPreferences().edit().putBoolean("recommend_is_showed", true).commit();
                recommendStartTime = System.currentTimeMillis();
                // Cleared before the request is sent; waitAndStartDownloads polls this flag until
                // it turns true again, and onRequestError sets it back.
                recommendFinished = false;
                instance.getRequestManager().sendRequest(RequestFactory.createColumnRequest(2001585, 1, "", 1, 20), this);
                // Schedules RecommendTimeoutTask to run 5000 ms after the request.
                TaskExecutor.scheduleDelayed(5000L, new RecommendTimeoutTask(this));
            }
        }
    }

    private long recommendStartTime = 0;
    /**
     * Starts true, so waitAndStartDownloads does not wait for recommendations that were never
     * requested.
     */
    boolean recommendFinished = true;
    /**
     * Set elsewhere; waitAndStartDownloads polls it every 100 ms.
     */
    boolean downloadReady = false;
    /**
     * Monitor used by requestSdCardSizeCheck while it builds and posts the size list.
     */
    final Integer sdCardLock = 30000;

    private void waitAndStartDownloads() {
        while (!downloadReady) {
            SystemClock.sleep(100);
        }
        // With the is_quick_download resource set to "true" the scanned files are processed and
        // recommendations are not awaited; otherwise it polls every 300 ms until recommendFinished
        // is true.
        if ("true".equalsIgnoreCase(getString(R.string.is_quick_download))) {
            QuickDownloadManager.getInstance().processScannedFiles();
        } else {
            while (!recommendFinished) {
                SystemClock.sleep(300);
            }
        }
    }

    /**
     * True only when the process named "cn.brivovia.gameb" has this pid; if no process has that
     * name, the result is false.
     */
    private boolean computeMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        boolean mainPorcess = false;
        // Stops at the first process with the package's name, and the result depends only on
        // whether that entry's pid matches this process.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.processName.equals("cn.brivovia.gameb")) {
                mainPorcess = info.pid == android.os.Process.myPid();
                break;
            }
        }
        return mainPorcess;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public ForegroundMessenger getForegroundMessenger() {
        return foregroundMessenger;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Requests are told apart by id; each reply with heavier work is handed to a task on the
        // executor.
        switch (request.getRequestId()) {
            case 1701:
                // Id 1701 carries the splash data under SplashUpdateInfos' key, which
                // SplashUpdateTask processes.
                final String result = resultData.getString(SplashUpdateInfos.splashUpdateInfosKey);
                TaskExecutor.execute(new SplashUpdateTask(this, result));
                break;
            case 2201:
                // Id 2201 carries template info under HtmlTemplateInfos' key for
                // TemplateUpdateTask.
                String htmlStr = resultData.getString(HtmlTemplateInfos.htmlTemplateInfosKey);
                TaskExecutor.execute(new TemplateUpdateTask(this, htmlStr));
                break;
            case 3001:
                Logger.debug("request finish");
                // Id 3001 records the post time and its validity window and marks the device specs
                // as posted.
                long now = new Date().getTime();
                savePostInitTime(now);
                getPreferences().edit().putBoolean("pref_posted_device_specs", true).commit();
                break;
            case 2501:
                // Id 2501 keeps recommendFinished false and hands the result to
                // RecommendResolveTask.
                recommendFinished = false;
                Logger.debug("finish get recommend data");

                TaskExecutor.execute(new RecommendResolveTask(this, resultData));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
        switch (request.getRequestId()) {
            case 2501:
                // A failed recommendation request sets the flag to true, so waitAndStartDownloads
                // stops waiting.
                recommendFinished = true;
                break;
            default:
                break;
        }
    }

    public static void cacheString(String key, String value) {
        stringCache.put(key, value);
    }

    public static String getCachedString(String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        String tmp = stringCache.get(key);
        return null == tmp ? defaultValue : tmp;
    }

    public static void removeCachedString(String key) {
        stringCache.remove(key);
    }

    // Session values (the JS bridge, the account sid/ucid) and small counters share the string cache.

    public android.support.v4.util.LruCache<String, String> getSessionCache() {
        // The same instance the static cacheString helpers use, so values put in one way can be
        // read the other way.
        return stringCache;
    }
}
