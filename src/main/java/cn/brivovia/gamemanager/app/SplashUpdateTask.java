/*
 * Checks a splash config JSON against the stored splash settings and downloads new images when
 * they differ. A change in the image URL, background URL or expire time counts as a difference.
 * The background goes to "splash_bg" first and the image to "splash" second. URLs, paths, start
 * time and expire time are saved only when both downloads succeed. Otherwise the finally block
 * deletes any files created.
 */
package cn.brivovia.gamemanager.app;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import cn.brivovia.gamemanager.api.network.NetClient;

class SplashUpdateTask implements Runnable {
    final BrivoViaClientApplication app;
    final String json;

    SplashUpdateTask(BrivoViaClientApplication app, String json) {
        this.app = app;
        this.json = json;
    }

    @Override
    public void run() {
        JSONObject split = null;
        boolean downloaded = false;
        File f = null;
        File f2 = null;
        // Null, "{}" and unparseable text all leave split null, so nothing runs and no check time
        // is recorded.
        if (json != null && !json.equals("{}")) {
            try {
                split = new JSONObject(json);
            } catch (Exception ex) {
                split = null;
            }
        }
        if (split != null) {
            // The check time is saved before any field is read, so JSON with missing fields still
            // counts as a check.
            app.getPreferences().edit()
                .putLong("pref_splahs_update_last_check_time", System.currentTimeMillis()).commit();
            try {
                final String imgUrl = split.getString("img_url");
                final String bgUrl = split.getString("background_url");
                final long lStopLoadTime = split.getLong("expire_time");
                // When nothing has changed, f and f2 stay null, so the finally block has nothing
                // to delete.
                if (imgUrl.equals(app.getPreferences().getString("pref_splash_img_url", null))
                    && bgUrl.equals(app.getPreferences().getString("pref_splash_img_bg_url", null))
                    && lStopLoadTime == app.getPreferences().getLong("pref_splash_img_expire_time", 0L)) {
                    downloaded = false;
                } else {
                    f = new File(BrivoViaClientApplication.instance.getFilesDir(), "splash");
                    f2 = new File(BrivoViaClientApplication.instance.getFilesDir(), "splash_bg");
                    // Because && short-circuits, the image is only fetched after the background
                    // download succeeds, and each call passes 3 as its third argument.
                    downloaded = NetClient.downloadTo(bgUrl, new FileOutputStream(f2), 3, null);
                    if (downloaded && NetClient.downloadTo(imgUrl, new FileOutputStream(f), 3, null)) {
                        downloaded = true;
                    } else {
                        downloaded = false;
                    }
                    // The return below still runs finally, but downloaded is true there, so both
                    // files are kept.
                    if (downloaded) {
                        final SharedPreferences prefs = app.getPreferences();
                        final SharedPreferences.Editor editor = prefs.edit();
                        // A missing start_time throws after downloaded is already true, so the
                        // catch logs it, the files are kept and no preference is written.
                        editor.putLong("pref_splash_img_start_time", split.getLong("start_time"));
                        editor.putLong("pref_splash_img_expire_time", lStopLoadTime);

                        editor.putString("pref_splash_img_url", imgUrl);
                        editor.putString("pref_splash_img_path", f.getAbsolutePath());
                        editor.putString("pref_splash_img_bg_url", bgUrl);
                        editor.putString("pref_splash_img_bg_path", f2.getAbsolutePath());
                        editor.commit();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Incomplete downloads are discarded
                if (!downloaded) {
                    if (f != null) {
                        f.delete();
                    }
                    if (f2 != null) {
                        f2.delete();
                    }
                }
            }
        }
    }
}
