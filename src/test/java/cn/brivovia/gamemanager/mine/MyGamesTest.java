/*
 * Exercises the My Games tab: its pager of played, download and upgradable lists, the played
 * list's order and row actions, and the delete in the download list. Each test starts with Star
 * Raiders installed through the shadow package manager, and openMyGames starts the main activity
 * and clicks the bottom tab. Rows reach the played list only after the repeat_task alarm's
 * refresh, so the tests fire it and poll for them. Pages opened by row buttons are found among the
 * URLs the Loads shadow recorded, and the uninstall request is the last intent in host.external.
 */
package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;

@Config(shadows = Loads.class)
public class MyGamesTest extends AppTest {

    /**
     * Builds a package with a temp file as its APK path. It first clears pkg from the shadow's
     * deleted set, which playedGamesSortedAndActions fills when it deletes Turbo Lanes before
     * installing it again.
     */
    private void install(String pkg, String label) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.firstInstallTime = System.currentTimeMillis();
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = File.createTempFile(label, ".apk").getPath();
        shadowOf(app.getPackageManager()).getDeletedPackages().remove(pkg);
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** A game installed on the device. */
    @Before
    public void device() throws Exception {
        install("com.brivovia.starraiders", "Star Raiders");
    }

    /**
     * Returns the started activity after the bottom My Games tab is clicked; the tests cast it to
     * MainActivity to reach the current page.
     */
    private Activity openMyGames() throws Exception {
        Activity main = startMain();
        main.findViewById(R.id.rbBottomMyGames).performClick();
        run(500);
        return main;
    }

    /** The bottom tab opens My Games; its three top tabs page between their lists. */
    @Test
    public void tabsSwitchPages() throws Exception {
        Activity main = openMyGames();
        assertEquals(app.getString(R.string.main_page_mygames), ((TextView) main.findViewById(R.id.tvHeaderBarTitle)).getText());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        main.findViewById(R.id.rbDownloadGames).performClick();
        run(300);
        // The radio buttons map to pager items: download is 1, upgradable is 2, and played is 0.
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.rbUpgradableGames).performClick();
        run(300);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rbUpgradableGames)).isChecked());
        main.findViewById(R.id.rbPlayGames).performClick();
        run(300);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Installed games are listed, last played first; a row opens detail, gifts, guides, forum, uninstall. */
    @Test
    public void playedGamesSortedAndActions() throws Exception {
        install("com.brivovia.turbolanes", "Turbo Lanes");
        long now = System.currentTimeMillis();
        // Star Raiders was played an hour ago and Turbo Lanes a minute ago, so Turbo Lanes must
        // sort above Star Raiders.
        app.getPreferences().edit().putString("prefs_key_play_game_sort", "{\"com.brivovia.starraiders\":{\"lastPlayTime\":"
                + (now - 3600000) + "},\"com.brivovia.turbolanes\":{\"lastPlayTime\":" + (now - 60000) + "}}").commit();
        Loads.urls.clear();
        wifiAndCard();
        Activity main = openMyGames();
        // The background side's 2-minute refresh (req 1301) tells which installed apps are games.
        Alarms.fire("repeat_task");
        View root = ((MainActivity) main).getCurrentPage().getRootView();
        // Polls at most 30 times, running 500 each pass, until the refreshed list shows Star
        // Raiders.
        for (int i = 0; i < 30 && Js.find(root, "Star Raiders") == null; i++) {
            run(500);
        }
        View turbo = row(root, "Turbo Lanes");
        ListView list = (ListView) turbo.getParent();
        // The next refresh (req 1101) finds Turbo Lanes' gift: its gift mark shows.
        Alarms.fire("repeat_task");
        for (int i = 0; i < 20 && !row(root, "Turbo Lanes").findViewById(R.id.ivGiftIcon).isShown(); i++) {
            run(500);
        }
        assertTrue(row(root, "Turbo Lanes").findViewById(R.id.ivGiftIcon).isShown());
        turbo = row(root, "Turbo Lanes");
        // Comparing ListView positions proves the list puts the last-played game first.
        assertTrue(list.getPositionForView(turbo) < list.getPositionForView(row(root, "Star Raiders")));
        // opens[i] is the page launch button i must load, each for gameId 1003. Loads.last skips
        // javascript: URLs, so an event script loaded after a page cannot hide that page.
        String[] opens = {"/game/detail.html?gameId=1003", "/gift/list.html?gameId=1003", "/article/list.html?gameId=1003",
                "/tclient/gobbs.html?gid=1003"};
        int[] buttons = {R.id.launch1, R.id.launch2, R.id.launch3, R.id.launch4};
        for (int i = 0; i < buttons.length; i++) {
            row(root, "Turbo Lanes").findViewById(buttons[i]).performClick();
            run(800);
            assertNotNull(opens[i], Loads.last(opens[i]));
            // Back returns to My Games, so the next button is clicked on the same list.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            run(500);
        }
        row(root, "Turbo Lanes").findViewById(R.id.launch5).performClick();
        run(500);
        // launch5 sends the uninstall intent, and its package URI is checked before the test plays
        // the system's part.
        Intent uninstall = host.external.get(host.external.size() - 1);
        assertEquals("package:com.brivovia.turbolanes", String.valueOf(uninstall.getData()));
        // The system uninstalls it: the row goes.
        shadowOf(app.getPackageManager()).deletePackage("com.brivovia.turbolanes");
        // The removal broadcast carries the same package URI that the uninstall intent named.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, uninstall.getData()));
        run(1500);
        assertNull(Js.find(root, "Turbo Lanes"));
        assertNotNull(Js.find(root, "Star Raiders"));
        // Installed again (a known game): it comes back on top with the new badge.
        install("com.brivovia.turbolanes", "Turbo Lanes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, uninstall.getData()));
        run(1500);
        assertEquals(0, list.getPositionForView(row(root, "Turbo Lanes")));
        assertTrue(row(root, "Turbo Lanes").findViewById(R.id.newIcon).isShown());
    }

    /**
     * Unlike FollowedPageTest's row, this one fails with the label as the message when no text
     * matches, and it expects a ListView ancestor.
     */
    private static View row(View root, String label) {
        View row = Js.find(root, label);
        assertNotNull(label, row);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A started download is listed and counted on its tab; delete asks, then removes it. */
    @Test
    public void downloadListShowsAndDeletes() throws Exception {
        wifiAndCard();
        // The start's version check would ask in the same message box; the user has turned it off.
        app.getPreferences().edit().putBoolean("auto_check_new_version", false).commit();
        Activity main = openMyGames();
        main.findViewById(R.id.rbDownloadGames).performClick();
        // Takes the download object from the game detail response for gameId 1002 and sends it as
        // startDownloadApp's arguments.
        String download = h5("game/detail", "{\"gameId\":1002}").getJSONObject("download").toString();
        new Js(app).call("startDownloadApp", download);
        run(3000);
        View row = Js.find(main.getWindow().getDecorView(), "Puzzle Garden");
        assertNotNull(row);
        // The download tab's label ends with the count of listed downloads, here (1).
        assertTrue(((TextView) main.findViewById(R.id.rbDownloadGames)).getText().toString().endsWith("(1)"));
        View item = (View) row.getParent();
        // Climbs from the name text until a view holds the expandable control; that item's parent
        // is the download ListView.
        while (item.findViewById(R.id.expandable) == null) {
            item = (View) item.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) item.getParent();
        assertEquals(1, list.getAdapter().getCount());
        item.findViewById(R.id.expandable).performClick();
        run(500);
        Js.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        run(2000);
        assertNull(((DownloadDao) ServiceLocator.get(DownloadDao.class)).getAppRecord(1002, "com.brivovia.puzzlegarden"));
        assertEquals(0, list.getAdapter().getCount());
    }
}
