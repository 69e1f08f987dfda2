package cn.brivovia.gamemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import stubs.AccountServer;
import stubs.ApiServer;

/**
 * Base of the app's tests: the stand-in servers run, the manifest's Application has run its own
 * init, and a Host runs what Robolectric leaves to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BrivoViaClientApplication app;
    protected Host host;

    @BeforeClass
    public static void servers() throws Exception {
        try {
            ApiServer.start();
            AccountServer.start();
        } catch (BindException alreadyRunning) {
            // started by an earlier test class of this JVM
        }
    }

    @Before
    public void host() {
        app = (BrivoViaClientApplication) RuntimeEnvironment.getApplication();
        // Each test is a new process: the main screen's static flag starts unset.
        MainActivity.mainReady = false;
        // A returning user: the first-run guide pages were seen (the guide's own test clears this).
        app.getPreferences().edit().putInt("tiro_guide_images", 1000).commit();
        host = new Host(app);
    }

    /** Each test is a new process: the app's singletons of this one go (the next Application builds its own). */
    @After
    public void endProcess() throws Exception {
        // The background init holds a lock (a static of the app) that the next test's init needs:
        // it is let finish first, as it would in the running process.
        untilReady();
        String[][] singletons = {
                {"model.storage.DatabaseHelperFactory", "instance"}, {"model.db.DbHelperFactory", "instance"},
                {"net.request.BrivoViaRequestManager", "instance"}, {"net.request.BrivoViaRequestManager", "cache"},
                {"activity.MainActivity", "instance"}, {"module.logging.LogLevelManager", "instance"},
                {"module.flexparam.FlexParamManager", "instance"}, {"biz.directurl.UrlDirector", "instance"},
                {"biz.install.InterestedGameManager", "instance"}, {"biz.install.DownloadRecordManager", "instance"},
                {"biz.n.StatReporter", "instance"}, {"biz.main.MessageCenter", "instance"},
                {"biz.quickdown.QuickDownloadManager", "instance"}, {"system.service.DownloadService", "instance"},
                {"lib.net.HttpClientProvider", "client"}};
        for (String[] field : singletons) {
            ReflectionHelpers.setStaticField(Class.forName("cn.brivovia.gamemanager." + field[0]), field[1], null);
        }
        // BusinessUtil keeps the folders (APKs, images, upgrades) under this process's storage.
        for (String dir : new String[] {"apksDir", "imagesDir", "commonImagesDir", "packetImagesDir",
                "favImagesDir", "giftImagesDir", "webImagesDir", "upgradeDir"}) {
            ReflectionHelpers.setStaticField(Class.forName("cn.brivovia.gamemanager.biz.util.BusinessUtil"), dir, null);
        }
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                Class.forName("cn.brivovia.gamemanager.model.db.ServiceLocator"), "instances").clear();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                Class.forName("cn.brivovia.gamemanager.module.flexparam.FlexParams"), "cache").clear();
        ReflectionHelpers.<java.util.List<?>>getStaticField(
                Class.forName("cn.brivovia.gamemanager.system.service.PushScheduler"), "trackers").clear();
        ReflectionHelpers.<java.util.List<?>>getStaticField(
                Class.forName("cn.brivovia.gamemanager.system.service.CheckService"), "mList").clear();
    }

    /** Starts the app from the launcher and runs it until the main screen shows (at most 20 s). */
    protected MainActivity startMain() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        host.launch(launcher);
        for (int i = 0; i < 40 && !(host.activity instanceof MainActivity && !host.activity.isFinishing()); i++) {
            host.run(500);
        }
        return (MainActivity) host.activity;
    }

    /** Installs a known game (as the game check, req 1301, left it) and tells the app. */
    protected void installGame(String pkg) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        apk.createNewFile();
        pi.applicationInfo.sourceDir = apk.getPath();
        Shadows.shadowOf(app.getPackageManager()).installPackage(pi);
        app.getPkgDao(true).savePkg(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    /** A device on Wi-Fi with a mounted card that has room, as downloads need. */
    protected void wifiAndCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The data a template page loads from the API stand-in (/h5/<name>). */
    protected static JSONObject h5(String name, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/h5/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("{\"data\":" + query + "}").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return new JSONObject(out.toString("UTF-8")).getJSONObject("data");
    }

    /** Runs the app until its background init is done (at most 10 s). */
    protected void untilReady() {
        for (int i = 0; i < 100 && !app.isAppReady(); i++) {
            host.run(100);
        }
    }

    /** Runs the app for the given time and returns the activity on screen. */
    protected Activity run(long millis) {
        host.run(millis);
        return host.activity;
    }
}
