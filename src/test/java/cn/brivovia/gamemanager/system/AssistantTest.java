/*
 * Tests the floating assistant over a running game from start to finish. gameOnTop installs a
 * known game, starts the push service, waits until the background side has both loaded the game
 * and registered an AssistantTracker, and only then puts the game on top. The test polls the
 * shadow WindowManager for the floating button, clicks it, waits until AssistantActivity shows the
 * expected guide title, and then closes the assistant through its confirm dialog. Closing should
 * switch the assistant's preference off.
 */
package cn.brivovia.gamemanager.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.AssistantActivity;
import cn.brivovia.gamemanager.biz.assistant.AssistantTracker;
import cn.brivovia.gamemanager.system.service.PushScheduler;

/** The floating assistant over a running game. */
public class AssistantTest extends AppTest {
    /**
     * The package that is installed and put on top; the wait loop checks that this same package
     * appears in the installed-game list.
     */
    private static final String PKG = "com.brivovia.starraiders";

    /** Star Raiders is installed (a known game); once the assistant watches, its activity comes on top. */
    private void gameOnTop() throws Exception {
        installGame(PKG);
        app.sendBroadcast(new Intent("cn.brivovia.gamemanager.notifications.push.start.service"));
        // The background side registers the assistant's tracker, then loads the installed games.
        List<?> trackers = ReflectionHelpers.getStaticField(PushScheduler.class, "trackers");
        // Waits at most 40 × 250 ms = 10 s, until both conditions hold, so the top task is set
        // only once the tracker is registered and the game is known.
        for (int i = 0; i < 40 && (app.getUpgradeAppManager().getInstalledGame(PKG) == null
                || !trackers.stream().anyMatch(t -> t instanceof AssistantTracker)); i++) {
            host.run(250);
        }
        // A single running task whose top activity belongs to the game, which is what the tracker
        // sees as the game being on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(PKG, PKG + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    /**
     * Returns the float_id view itself rather than its window root, so a click lands on the
     * button; returns null while no window contains it.
     */
    private View floatingButton() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.float_id) != null) {
                return v.findViewById(R.id.float_id);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly as a string,
     * so styled text still matches; returns null when no view matches.
     */
    private static View withText(View v, CharSequence text) {
        if (v instanceof TextView && text.toString().equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button over a game opens the guide menu (req 2401); closing it turns the assistant off. */
    @Test
    public void buttonOverGameOpensGuidesAndCloses() throws Exception {
        gameOnTop();
        View button = null;
        // The button appears only after the tracker sees the game, so this polls for up to 10 s.
        for (int i = 0; i < 40 && button == null; i++) {
            host.run(250);
            button = floatingButton();
        }
        assertNotNull(button);
        button.performClick();
        View root = null;
        View guide = null;
        // AssistantActivity starts asynchronously, so the current activity is checked on every
        // round; root is kept for finding the close button afterwards.
        for (int i = 0; i < 40 && guide == null; i++) {
            host.run(250);
            if (host.activity instanceof AssistantActivity) {
                root = host.activity.getWindow().getDecorView();
                guide = withText(root, "Raiders: first ten missions");
            }
        }
        assertNotNull(guide);
        withText(root, app.getString(R.string.assistant_close_btn_text)).performClick();
        // The close button opens a message box; clicking its second button confirms the close.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.messageBoxBtn2).performClick();
        // The read defaults to true, so the assertion passes only if the close actually stored
        // false.
        assertFalse(app.getPreferences().getBoolean("pref_show_assistant", true));
    }
}
