/*
 * Parses template-update JSON. When "upgrade" is true it downloads the template to
 * .latest_template.zip.tmp in private storage, and TemplateDownloadCallback then renames or
 * deletes that file. For any parsed JSON it then stores app.lastTemplateCheck as the last check
 * time.
 */
package cn.brivovia.gamemanager.app;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

import cn.brivovia.gamemanager.api.network.NetClient;

class TemplateUpdateTask implements Runnable {
    final BrivoViaClientApplication app;
    final String json;

    TemplateUpdateTask(BrivoViaClientApplication app, String json) {
        this.app = app;
        this.json = json;
    }

    @Override
    public void run() {
        JSONObject template;
        try {
            // Null or "{}" skips both the download and the check-time update.
            if (json == null || json.equals("{}")) {
                template = null;
            } else {
                template = new JSONObject(json);
            }
            if (template != null) {
                // A missing "upgrade" or "url" field throws, and since every exception is dropped,
                // the check time is not saved.
                if (template.getBoolean("upgrade")) {
                    // This path matches where openFileOutput writes, so the callback acts on
                    // exactly the downloaded file.
                    final File file = new File(BrivoViaClientApplication.instance.getFilesDir()
                        .getAbsolutePath()
                        + "/.latest_template.zip.tmp");
                    NetClient.downloadTo(template.getString("url"), BrivoViaClientApplication
                        .instance.openFileOutput(
                            ".latest_template.zip.tmp", Context.MODE_PRIVATE), 3,
                        new TemplateDownloadCallback(this, file));
                }
                app.getPreferences().edit()
                    .putLong("pref_template_update_last_check_time", app.lastTemplateCheck).commit();
            }
        } catch (Exception ignored) {
        }
    }
}
