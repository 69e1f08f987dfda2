/*
 * Tests that leaving a known game records its session with traffic data and shows the traffic
 * toast, and that the traffic page lists a stored session. The helpers install the game and start
 * the background watcher with its start broadcast, fake the top task through the shadow
 * ActivityManager, and look for the toast among the windows the shadow WindowManager holds. The
 * first test moves the game on and off the top and then polls, because the toast appears only
 * after later looper runs.
 */
package cn.brivovia.gamemanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.model.db.NetworkMonitorDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.TrafficRecord;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

/** Traffic and play-time monitor while a game is on top, and the traffic page. */
public class TrafficTest extends SettingsBase {
    /**
     * The single package every helper and assertion uses, so the saved record's pkgName can be
     * compared with it.
     */
    private static final String PKG = "com.brivovia.starraiders";

    /** Star Raiders is installed (a known game); the push service watches the top activity. */
    private void install() throws Exception {
        installGame(PKG);
        app.sendBroadcast(new Intent("cn.brivovia.gamemanager.notifications.push.start.service"));
    }

    /**
     * Replaces the whole task list with one task, so the given package is the only one on top;
     * passing a different package is how a test leaves the game.
     */
    private void onTop(String pkg) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    /**
     * Returns the first added window that contains tvAppName, or null when no such window has been
     * added yet.
     */
    private View trafficToast() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.tvAppName) != null) {
                return v;
            }
        }
        return null;
    }

    /** Leaving the game saves its session (network_monitor_apps) and shows the traffic toast. */
    @Test
    public void sessionRecordedAndToastShown() throws Exception {
        install();
        onTop(PKG);
        // The game stays on top for three seconds of run time, which gives the session an endTime
        // greater than its startTime.
        run(3000);
        onTop("com.example.home");
        View toast = null;
        // Polls at most 20 × 250 ms = 5 s and stops as soon as the toast window exists.
        for (int i = 0; i < 20 && toast == null; i++) {
            run(250);
            toast = trafficToast();
        }
        // Exactly one row is expected: the single session from entering the game to leaving it.
        List<?> records = ServiceLocator.get(NetworkMonitorDao.class).listMonitorApps();
        assertEquals(1, records.size());
        TrafficRecord r = (TrafficRecord) records.get(0);
        assertEquals(PKG, r.pkgName);
        assertTrue(r.endTime > r.startTime);
        assertNotNull(toast);
    }

    /** The traffic page lists the installed game's recorded session. */
    @Test
    public void pageListsGame() throws Exception {
        install();
        main = startMain();
        // Saved straight to the DAO rather than through the monitor, as a one-minute session
        // (endTime = startTime + 60000) with 2048 wifi bytes.
        TrafficRecord rec = new TrafficRecord(PKG);
        rec.endTime = rec.startTime + 60000;
        rec.wifi = 2048;
        ServiceLocator.get(NetworkMonitorDao.class).saveMonitorApp(rec);
        // Switches the main activity to the network monitor page through the message pump, then
        // runs two seconds so the page can build its list.
        app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_NETWORK_MONITOR, null), 3);
        run(2000);
        assertEquals("TrafficMonitorPage", page());
        // The list is looked up in the current page's root view, not in the activity layout.
        ListView list = main.getCurrentPage().getRootView().findViewById(R.id.lvAppList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(((TextView) row.findViewById(R.id.tvAppName)).getText().toString().isEmpty());
    }
}
