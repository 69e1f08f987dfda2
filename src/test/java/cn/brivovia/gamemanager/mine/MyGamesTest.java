package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.lang.reflect.Field;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.install.InstalledGameManager;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;

public class MyGamesTest extends AppTest {

    /** A new process each test; the installed game and the background side's manager that this one-process host lacks. */
    @Before
    public void device() throws Exception {
        MainActivity.mainReady = false;
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.brivovia.starraiders";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Star Raiders";
        pi.applicationInfo.sourceDir = "/nonexistent.apk";
        shadowOf(app.getPackageManager()).installPackage(pi);
        Field f = BrivoViaClientApplication.class.getDeclaredField("installedGameManager");
        f.setAccessible(true);
        f.set(app, new InstalledGameManager());
    }

    private Activity openMyGames() throws Exception {
        Activity main = startMain();
        main.findViewById(R.id.rbBottomMyGames).performClick();
        run(500);
        return main;
    }

    /** Job 45: the bottom tab opens My Games; its three top tabs page between their lists. */
    @Test
    public void tabsSwitchPages() throws Exception {
        Activity main = openMyGames();
        assertEquals(app.getString(R.string.main_page_mygames), ((TextView) main.findViewById(R.id.tvHeaderBarTitle)).getText());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        main.findViewById(R.id.rbDownloadGames).performClick();
        run(300);
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.rbUpgradableGames).performClick();
        run(300);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rbUpgradableGames)).isChecked());
        main.findViewById(R.id.rbPlayGames).performClick();
        run(300);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Job 47: a started download is listed and counted on its tab; delete asks, then removes it. */
    @Test
    public void downloadListShowsAndDeletes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity main = openMyGames();
        main.findViewById(R.id.rbDownloadGames).performClick();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/h5/game/detail").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"data\":{\"gameId\":1002}}".getBytes("UTF-8"));
        String detail;
        try (InputStream in = c.getInputStream()) {
            detail = new String(in.readAllBytes(), "UTF-8");
        }
        String download = new org.json.JSONObject(detail).getJSONObject("data").getJSONObject("download").toString();
        new Js(app).call("startDownloadApp", download);
        run(3000);
        View row = Js.find(main.getWindow().getDecorView(), "Puzzle Garden");
        assertNotNull(row);
        assertTrue(((TextView) main.findViewById(R.id.rbDownloadGames)).getText().toString().endsWith("(1)"));
        View item = (View) row.getParent();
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
