/*
 * Runs the app with debug logging, which makes the menu show its test entry. printLevel writes
 * LogLevelManager's printLevel field through reflection: before each test it is set to DEBUG, and
 * after each test it goes back to ERROR. The settings case finds the page's inputs and buttons
 * with collect, whose preorder walk fixes the indices used to pick them. A separate case checks
 * that ShellManager reads a command's whole output.
 */
package cn.brivovia.gamemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.lib.util.CommandResult;
import cn.brivovia.gamemanager.lib.util.ShellManager;
import cn.brivovia.gamemanager.module.logging.Logger;

/** The debug test page, shown when the flex params set debug logging. */
public class DebugPageTest extends AppTest {

    /** The level print_log_level = 3 (debug) sets; LogLevelManager is one per process. */
    private static void printLevel(int level) throws Exception {
        // Called before the reflective read so that the logging classes are initialised before
        // their static instance field is read.
        Logger.isDebugEnabled();
        Object manager = ReflectionHelpers.getStaticField(Class.forName("cn.brivovia.gamemanager.module.logging.LogLevelManager"), "instance");
        // Written directly, bypassing the flex params that would normally set the level.
        ReflectionHelpers.setField(manager, "printLevel", level);
    }

    @Before
    public void debugLogging() throws Exception {
        printLevel(Log.DEBUG);
    }

    @After
    public void releaseLogging() throws Exception {
        // Back to ERROR so later tests in the same process do not inherit debug logging.
        printLevel(Log.ERROR);
    }

    /**
     * Preorder depth-first: a view is added before its children, so list indices follow layout
     * order.
     */
    private static void collect(View v, Class<?> type, List<View> into) {
        if (type.isInstance(v)) {
            into.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }

    /** The menu's test entry opens the page; its hosts and push interval are saved. */
    @Test
    public void testPageSavesHostsAndInterval() throws Exception {
        MainActivity main = startMain();
        View entry = main.getWindow().getDecorView().findViewById(R.id.test_lv);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        run(1000);
        View page = main.getCurrentPage().getRootView();
        assertEquals("TestSettingsPage", main.getCurrentPage().getClass().getSimpleName());
        List<View> inputs = new ArrayList<View>();
        List<View> buttons = new ArrayList<View>();
        collect(page, EditText.class, inputs);
        collect(page, Button.class, buttons);

        ((EditText) inputs.get(1)).setText("http://127.0.0.1:18080/dbg");
        buttons.get(1).performClick();
        assertEquals("http://127.0.0.1:18080/dbg", app.getApiHost());
        ((EditText) inputs.get(1)).setText("");
        buttons.get(1).performClick();
        assertEquals(app.getString(R.string.test_api_host), app.getApiHost());

        ((EditText) inputs.get(0)).setText("60000");
        buttons.get(0).performClick();
        assertEquals(60000L, app.getPreferences().getLong("setting_notifications_time", 0));
        Intent reset = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(reset.getAction().endsWith("notifications.reset.interval"));
    }

    /** A shell command with more output than a pipe holds ends, with all of its output read. */
    @Test
    public void longShellOutputIsRead() throws Exception {
        CommandResult[] result = new CommandResult[1];
        // seq 1 30000 writes 168,894 bytes (9×2 + 90×3 + 900×4 + 9000×5 + 20001×6), well beyond a
        // Linux pipe's 64 KiB buffer.
        Thread run = new Thread(() -> result[0] = new ShellManager().sh.runCommand("seq 1 30000"));
        run.setDaemon(true);
        run.start();
        // A daemon thread with a 20-second join bounds the wait; if it times out, result[0] is
        // still null and the next line fails.
        run.join(20000);
        assertEquals(Integer.valueOf(0), result[0].exitCode);
        assertTrue(result[0].stdout.endsWith("\n30000"));
    }
}
