package cn.brivovia.gamemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;

/** Jobs 2-6 and 8: what the Application's own init leaves behind once the app has started. */
public class StartupTest extends AppTest {

    private SharedPreferences prefs() {
        return app.getPreferences();
    }

    /** Job 2: templates unpacked, url mapping loaded, SD-card sizes polled, init finished. */
    @Test
    public void backgroundInitUnpacksTemplates() throws Exception {
        startMain();
        run(2000);
        assertTrue(app.isAppReady());
        assertTrue(new File(app.getFilesDir(), "html/conf/urlmapping.conf").isFile());
        assertTrue(new File(app.getFilesDir(), "html/version").isFile());
        assertNotNull(app.getUrlMapping());
        assertEquals(2, app.getSdCardSizes().size());
    }

    /** Job 3: the home panels' requests go to /combine and their replies are cached. */
    @Test
    public void homeDataIsPrefetched() throws Exception {
        run(6000);
        SQLiteDatabase db = DatabaseHelperFactory.create(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT count(*) FROM cache WHERE key LIKE ?", new String[] {"request_%/combine%"});
        c.moveToFirst();
        assertTrue(c.getInt(0) >= 8);
        c.close();
    }

    /** Job 4: the newer template on the server is downloaded for the next init. */
    @Test
    public void templateUpdateDownloadsZip() throws Exception {
        run(8000);
        assertTrue(new File(app.getFilesDir(), ".latest_template.zip").length() > 0);
        assertTrue(prefs().getLong("pref_template_update_last_check_time", 0) > 0);
    }

    /** Job 5: the splash images are saved with their prefs. */
    @Test
    public void splashUpdateSavesImages() throws Exception {
        run(8000);
        assertTrue(new File(prefs().getString("pref_splash_img_path", "none")).length() > 0);
        assertTrue(new File(app.getFilesDir(), "splash_bg").length() > 0);
        assertTrue(prefs().getLong("pref_splash_img_expire_time", 0) > 0);
    }

    /** Job 6: activation creates the uuid and the device info is posted. */
    @Test
    public void deviceInfoIsPosted() throws Exception {
        run(8000);
        assertNotNull(prefs().getString("pref_uuid", null));
        assertTrue(prefs().getBoolean("pref_posted_device_specs", false));
        assertTrue(prefs().getLong("pref_init_time", 0) > 0);
    }

    /** Job 8: flex params are fetched and saved. */
    @Test
    public void flexParamsAreSynced() throws Exception {
        run(6000);
        assertTrue(prefs().getString("pref_flex_client_param", "").startsWith("["));
        assertTrue(prefs().getLong("pref_check_client_param_last_time", 0) > 0);
    }
}
