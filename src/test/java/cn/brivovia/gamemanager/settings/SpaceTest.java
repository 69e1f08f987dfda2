package cn.brivovia.gamemanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.db.PacketDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.Packet;
import cn.brivovia.gamemanager.receiver.UninstallAutoDeletePacketReceiver;

/** The space manager's tabs, APK files, data packets, auto-delete on uninstall. */
public class SpaceTest extends SettingsBase {
    private static final String PKG = "com.brivovia.starraiders";

    /**
     * A data packet of Star Raiders, as the install's extraction records it and as the last
     * server lookup (req 2601) cached it: the directory without a final '/'.
     */
    private File packet() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "obb");
        File data = new File(dir, PKG);
        data.mkdirs();
        java.nio.file.Files.write(new File(data, "main.obb").toPath(), new byte[4096]);
        Packet p = new Packet(3001, 1001, PKG, "Star Raiders", PKG, dir.getPath(), "", 262144);
        ServiceLocator.get(PacketDao.class).insertPacket(p);
        ServiceLocator.get(PacketDao.class).addPacket(p);
        return data;
    }

    /** The packet tab lists a recorded packet (offline scan); delete removes file and row. */
    @Test
    public void packetTabListsAndDeletes() throws Exception {
        File data = packet();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View root = open(R.id.packet_manager_lv);
        assertEquals("SpaceManagerPage", page());
        root.findViewById(R.id.rbPacketManagerPage).performClick();
        run(2000);
        assertEquals(1, ((ViewPager) root.findViewById(R.id.viewPager)).getCurrentItem());
        ListView list = root.findViewById(R.id.lvDataPacket);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("游戏 : Star Raiders"));
        row.findViewById(R.id.btnItemDelete).performClick();
        run(300);
        clickInDialog("确定");
        run(2000);
        assertFalse(data.exists());
        assertNull(ServiceLocator.get(PacketDao.class).queryPacket(PKG));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The APK tab lists an APK file found on the SD card; a long press and delete remove it. Its parse (ApkParser: PackageParser
     * by reflection, old-platform signatures) fails on SDK 35, so the entry is one an earlier scan cached. */
    @Test
    public void apkTabListsSdCardApk() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/raiders.apk");
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), new byte[8192]);
        JSONObject info = new JSONObject().put("appName", "Star Raiders.apk").put("appPackageName", PKG)
                .put("appVersion", "1.0").put("appVersionCode", 1).put("appState", 1).put("appLength", 8192)
                .put("appPath", apk.getPath());
        app.getPreferences().edit().putString("pre_key_apk_info_cache", new JSONObject().put(apk.getPath(), info).toString()).commit();
        View root = open(R.id.packet_manager_lv);
        run(2000);
        ListView list = root.findViewById(R.id.lvDownloadedForPkgs);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += texts(list.getAdapter().getView(i, null, list));
        }
        assertTrue(rows, rows.contains("StarRaiders.apk"));
        int pos = list.getAdapter().getCount() - 1; // the item under its letter's title row
        View row = list.getAdapter().getView(pos, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
        root.findViewById(R.id.btnDeleteDownloaded).performClick();
        run(300);
        clickInDialog("确定");
        run(2000);
        assertFalse(apk.exists());
    }

    /**
     * The system's PACKAGE_REMOVED to the manifest receiver (Robolectric's sendBroadcast does not
     * hand it to manifest receivers with a data scheme).
     */
    private void uninstalled() {
        uninstalled(false);
    }

    /** replacing: the removal is the first half of an update, as the system marks it. */
    private void uninstalled(boolean replacing) {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG));
        new UninstallAutoDeletePacketReceiver().onReceive(app, removed.putExtra(Intent.EXTRA_REPLACING, replacing));
    }

    /** Uninstalling a game deletes its recorded data packet. */
    @Test
    public void uninstallDeletesPacket() throws Exception {
        File data = packet();
        startMain();
        uninstalled();
        run(2000);
        assertFalse(data.exists());
        assertNull(ServiceLocator.get(PacketDao.class).queryPacket(PKG));
    }

    /** With auto-delete turned off in settings the packet file stays. */
    @Test
    public void uninstallKeepsPacketWhenOff() throws Exception {
        File data = packet();
        app.getPreferences().edit().putBoolean("pref_uninstall_auto_delete_pkg", false).commit();
        startMain();
        uninstalled();
        run(2000);
        assertTrue(data.exists());
    }

    /** An update of the game is no uninstall, so its data packet stays. */
    @Test
    public void updateKeepsPacket() throws Exception {
        File data = packet();
        startMain();
        uninstalled(true);
        run(2000);
        assertTrue(data.exists());
        assertNotNull(ServiceLocator.get(PacketDao.class).queryPacket(PKG));
    }

    private static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            s += texts(((android.view.ViewGroup) v).getChildAt(i));
        }
        return s;
    }
}
