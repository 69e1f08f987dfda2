package cn.brivovia.gamemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiServer;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gamemanager.system.service.DownloadService;

/** What the Application's own init leaves behind once the app has started. */
public class StartupTest extends AppTest {

    private SharedPreferences prefs() {
        return app.getPreferences();
    }

    /** Templates unpacked, url mapping loaded, SD-card sizes polled, init finished. */
    @Test
    public void backgroundInitUnpacksTemplates() throws Exception {
        startMain();
        assertTrue(app.isAppReady());
        assertTrue(new File(app.getFilesDir(), "html/conf/urlmapping.conf").isFile());
        assertTrue(new File(app.getFilesDir(), "html/version").isFile());
        assertNotNull(app.getUrlMapping());
        assertEquals(2, app.getSdCardSizes().size());
    }

    /** A re-run init pauses unfinished downloads and restarts the download service. */
    @Test
    public void initPausesDownloadsAndRestartsService() throws Exception {
        run(3000);
        DownloadDao dao = ServiceLocator.get(DownloadDao.class);
        DownloadRecord r = new DownloadRecord();
        r.gameId = 1001;
        r.packageName = "com.brivovia.starraiders";
        dao.saveAppRecord(r);
        dao.updateAppRecord(1001, r.packageName, 10, 100, 1);
        DownloadService before = DownloadService.instance;
        app.resetState();
        app.onMainActivityCreate();
        run(3000);
        assertEquals(9, dao.getAppStateJson(1001, r.packageName).getInt("downloadState"));
        assertNotNull(DownloadService.instance);
        assertNotSame(before, DownloadService.instance);
    }

    /** The home panels' requests go to /combine and their replies are cached. */
    @Test
    public void homeDataIsPrefetched() throws Exception {
        run(6000);
        SQLiteDatabase db = DatabaseHelperFactory.create(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT count(*) FROM cache WHERE key LIKE ?", new String[] {"request_%/combine%"});
        c.moveToFirst();
        assertTrue(c.getInt(0) >= 8);
        c.close();
    }

    /** The newer template on the server is downloaded, and applied at the next init. */
    @Test
    public void templateUpdateIsApplied() throws Exception {
        File zip = new File(app.getFilesDir(), ".latest_template.zip");
        // At first start the check needs the built-in templates that the background init unpacks
        // at the same time; when the unpack comes second, the check runs as at the next start.
        untilReady();
        run(1000);
        if (!zip.exists() && !new File(app.getFilesDir(), ".latest_template.zip.tmp").exists()) {
            ReflectionHelpers.callInstanceMethod(app, "checkTemplateUpdate");
        }
        for (int i = 0; i < 40 && zip.length() == 0; i++) {
            run(500);
        }
        assertTrue(zip.length() > 0);
        assertTrue(prefs().getLong("pref_template_update_last_check_time", 0) > 0);
        String builtin = prefs().getString("pref_template_version", null);
        app.resetState();
        app.onMainActivityCreate();
        for (int i = 0; i < 20 && zip.exists(); i++) {
            run(500);
        }
        assertFalse(zip.exists());
        assertTrue(Integer.parseInt(prefs().getString("pref_template_version", "0")) > Integer.parseInt(builtin));
        assertTrue(new File(app.getFilesDir(), "html/conf/urlmapping.conf").isFile());
    }

    /** The splash images are saved with their prefs. */
    @Test
    public void splashUpdateSavesImages() throws Exception {
        run(8000);
        assertTrue(new File(prefs().getString("pref_splash_img_path", "none")).length() > 0);
        assertTrue(new File(app.getFilesDir(), "splash_bg").length() > 0);
        assertTrue(prefs().getLong("pref_splash_img_expire_time", 0) > 0);
    }

    /** A splash image request that fails once is retried into the same file. */
    @Test
    public void splashDownloadIsRetried() throws Exception {
        ApiServer.failingSplashRequests = 1;
        try {
            run(8000);
        } finally {
            ApiServer.failingSplashRequests = 0;
        }
        assertTrue(new File(app.getFilesDir(), "splash_bg").length() > 0);
        assertTrue(prefs().getLong("pref_splash_img_expire_time", 0) > 0);
    }

    /** Activation creates the uuid and the device info is posted. */
    @Test
    public void deviceInfoIsPosted() throws Exception {
        run(8000);
        assertNotNull(prefs().getString("pref_uuid", null));
        assertTrue(prefs().getBoolean("pref_posted_device_specs", false));
        assertTrue(prefs().getLong("pref_init_time", 0) > 0);
    }

    /** Flex params are fetched, saved and read back through the background side. */
    @Test
    public void flexParamsAreSynced() throws Exception {
        run(6000);
        assertTrue(prefs().getString("pref_flex_client_param", "").startsWith("["));
        assertTrue(prefs().getLong("pref_check_client_param_last_time", 0) > 0);
        assertEquals("1", FlexParams.getString("strategy_assistant_enabled"));
    }
}
