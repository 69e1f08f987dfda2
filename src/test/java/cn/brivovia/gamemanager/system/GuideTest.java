/*
 * Tests the launch path from the splash, through the first-run guide, to the main screen. The test
 * writes two small PNG files, makes a splash that is current and clears the stored guide version,
 * then launches UserGuideActivity directly. It waits for the guide pager to get an adapter, then
 * checks that the splash is hidden and the guide version is stored. Finally it clicks btnGo and
 * waits for a live MainActivity.
 */
package cn.brivovia.gamemanager.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.activity.UserGuideActivity;

/** The splash and the first-run guide before the main screen. */
public class GuideTest extends AppTest {

    /**
     * Writes a real 8×8 PNG into the app's files directory, so the splash paths point at images
     * that can be decoded.
     */
    private File png(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A current splash image shows; a new guide shows its pages once; btnGo opens the main screen. */
    @Test
    public void splashAndGuideThenMain() throws Exception {
        // The splash window runs from one second before now to a minute after now, so the image
        // counts as current. Removing tiro_guide_images makes the guide count as not yet seen.
        long now = System.currentTimeMillis();
        app.getPreferences().edit().remove("tiro_guide_images")
                .putLong("pref_splash_img_start_time", now - 1000).putLong("pref_splash_img_expire_time", now + 60000)
                .putString("pref_splash_img_path", png("splash").getPath())
                .putString("pref_splash_img_bg_path", png("splash_bg").getPath()).commit();
        // As MainActivity starts it while the app is not ready yet.
        UserGuideActivity guide = (UserGuideActivity) host.launch(new Intent(app, UserGuideActivity.class));
        // The splash drawable is expected to be set as soon as the activity launches, before any
        // looper runs.
        assertNotNull(((ImageView) guide.findViewById(R.id.splash_image)).getDrawable());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        // The adapter is set later, so this polls for up to 60 × 250 ms = 15 s.
        for (int i = 0; i < 60 && pager.getAdapter() == null; i++) {
            host.run(250);
        }
        // The built-in templates carry tiro_guide_images-1 with one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.splash).getVisibility());
        // The stored version matches the one-page template, which records the guide as shown.
        assertEquals(1, app.getPreferences().getInt("tiro_guide_images", -1));
        guide.findViewById(R.id.btnGo).performClick();
        // Waits for up to 10 s until the current activity is a MainActivity that is not finishing.
        for (int i = 0; i < 40 && !(host.activity instanceof MainActivity && !host.activity.isFinishing()); i++) {
            host.run(250);
        }
        assertTrue(host.activity instanceof MainActivity);
        assertTrue(guide.isFinishing());
    }
}
