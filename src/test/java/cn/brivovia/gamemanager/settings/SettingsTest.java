/*
 * Tests the settings, about and feedback pages, each opened through SettingsBase.open, which
 * starts the app and clicks a side-menu entry. Toggles are checked through the stored preferences;
 * for no-images, a SETTINGS_CHANGED message caught by a listener on the app's message pump is
 * checked too. Clear cache, the shortcut and the about links are checked through files, sent
 * broadcasts and the last external intent. Feedback is checked against the reports the stub
 * ApiServer receives and against the toast title read by SettingsBase.toast.
 */
package cn.brivovia.gamemanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import stubs.ApiServer;

/** Settings toggles, clear cache, shortcut, about links and feedback. */
public class SettingsTest extends SettingsBase {

    /** A toggle stores its pref; no-images also tells the pages (SETTINGS_CHANGED). */
    @Test
    public void togglesStorePrefs() throws Exception {
        View root = open(R.id.bottom_setting);
        // A one-slot array lets the lambda record the message's object; it stays null if no
        // SETTINGS_CHANGED message arrives.
        final String[] changed = new String[1];
        app.getMessagePump().addListener(MessageType.SETTINGS_CHANGED, (MessageListener) m -> changed[0] = (String) m.obj);
        View auto = root.findViewById(R.id.cbAutoInstall);
        auto.setPressed(true);
        auto.performClick();
        View noImages = root.findViewById(R.id.cbNoImages);
        noImages.setPressed(true);
        noImages.performClick();
        run(500);
        // Each default is the opposite of the expected value, so a missing key fails: auto_install
        // defaults to true and pref_no_images to false.
        assertFalse(app.getPreferences().getBoolean("auto_install", true));
        assertTrue(app.getPreferences().getBoolean("pref_no_images", false));
        assertEquals("{\"image_disabled\":true}", changed[0]);
    }

    /** Silent install is not stored on without root; the toggle turns back off. */
    @Test
    public void silentInstallNeedsRoot() throws Exception {
        View root = open(R.id.bottom_setting);
        android.widget.CompoundButton silent = root.findViewById(R.id.cbSilentInstall);
        silent.setPressed(true);
        silent.performClick();
        silent.setPressed(false);
        run(3000);
        // A default of false passes whether the key is absent or stored false, so isChecked is
        // what proves the toggle itself turned back off.
        assertFalse(app.getPreferences().getBoolean("silent_install", false));
        assertFalse(silent.isChecked());
    }

    /** Clear cache empties the web image cache and the search history. */
    @Test
    public void clearCache() throws Exception {
        View root = open(R.id.bottom_setting);
        File img = new File(BusinessUtil.getWebImagesDir(app), "x.png");
        img.getParentFile().mkdirs();
        // A 2048-byte file placed in the web image directory after the page opens must be gone
        // after the clear.
        java.nio.file.Files.write(img.toPath(), new byte[2048]);
        app.getPreferences().edit().putString("search_history", "raiders").commit();
        root.findViewById(R.id.btnClearCache).performClick();
        run(2000);
        assertFalse(img.exists());
        assertFalse(app.getPreferences().contains("search_history"));
        // The button must be enabled again once the clear has finished.
        assertTrue(root.findViewById(R.id.btnClearCache).isEnabled());
    }

    /** The shortcut button asks the launcher for a My Games shortcut that opens that page. */
    @Test
    public void shortcut() throws Exception {
        View root = open(R.id.bottom_setting);
        root.findViewById(R.id.btnShortCut).performClick();
        run(300);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is taken as the shortcut request.
        Intent add = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        // The shortcut's own intent must carry the launchmygamespage flag; the default is false,
        // so a missing flag fails.
        Intent launch = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertTrue(launch.getBooleanExtra("launchmygamespage", false));
        assertEquals(app.getString(R.string.mygame_name), add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    /** About shows the version and its links open the browser. */
    @Test
    public void aboutLinks() throws Exception {
        View root = open(R.id.about_lv);
        assertTrue(((android.widget.TextView) root.findViewById(R.id.tvVersion)).getText().toString().startsWith("v"));
        root.findViewById(R.id.btnBrivoViaWebsite).performClick();
        run(300);
        // The website button's intent is the last one in host.external, and it must be an
        // ACTION_VIEW with an http or https address.
        Intent web = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http"));
    }

    /** Feedback is posted (req 1901) and the page says it was sent. */
    @Test
    public void feedbackSent() throws Exception {
        View root = open(R.id.feedback_lv);
        ((EditText) root.findViewById(R.id.et_feedback_content)).setText("Crashes on start");
        ((EditText) root.findViewById(R.id.et_feedback_email)).setText("me@example.org");
        // Reports are counted first, so exactly one new report is required.
        int before = ApiServer.reports().size();
        root.findViewById(R.id.btnFeedBackSubmit).performClick();
        run(3000);
        List<Map<String, Object>> reports = ApiServer.reports();
        assertEquals(before + 1, reports.size());
        assertEquals("me@example.org", reports.get(reports.size() - 1).get("email"));
        // The page URL-encodes the text inside the form field, for the server to decode.
        String content = (String) reports.get(reports.size() - 1).get("content");
        // Decoding the posted content as UTF-8 must give back the typed text.
        assertEquals("Crashes on start", java.net.URLDecoder.decode(content, "UTF-8"));
        assertEquals("反馈提交成功", toast());
    }

    /** A bad email, or no network, is refused without a request. */
    @Test
    public void feedbackRefused() throws Exception {
        View root = open(R.id.feedback_lv);
        int before = ApiServer.reports().size();
        ((EditText) root.findViewById(R.id.et_feedback_content)).setText("slow");
        ((EditText) root.findViewById(R.id.et_feedback_email)).setText("not-an-email");
        root.findViewById(R.id.btnFeedBackSubmit).performClick();
        run(300);
        // The email is checked before the network, since this refusal comes while the network is
        // still up.
        assertEquals("输入的Email格式不正确", toast());
        ((EditText) root.findViewById(R.id.et_feedback_email)).setText("");
        // The cleared email passes the format check, because the next refusal is the network one.
        // With no active network, the page refuses before posting, which the unchanged report
        // count proves.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        root.findViewById(R.id.btnFeedBackSubmit).performClick();
        run(1000);
        assertEquals("网络已断开,反馈提交失败", toast());
        assertEquals(before, ApiServer.reports().size());
    }
}
