/*
 * Reads, saves and deletes per-app traffic rows in the network_monitor_apps table, each row
 * holding a package name, wifi and gprs counts, and a start and end time. Each method takes its
 * own readable or writable database handle from BaseDao. It catches and prints any exception and
 * returns an empty list or false instead of throwing.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.model.pojo.TrafficRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量监控应用记录的数据库表操作
 */
public class NetworkMonitorDao extends BaseDao {

    /**
     * Binds the DAO to the helper that DatabaseHelperFactory returns for the application context.
     */
    public NetworkMonitorDao() {
        super(DatabaseHelperFactory.getInstance(BrivoViaClientApplication.instance()));
    }

    /**
     * 获取被流量监控的App列表，按结束时间倒序
     */
    public List listMonitorApps() {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            // Columns are read back by position below, so this SELECT must keep the order
            // pkg_name, wifi, gprs, start_time, end_time; rows with the latest end time come
            // first.
            cursor = getReadableDatabase().rawQuery("SELECT pkg_name, wifi, gprs, start_time, end_time FROM network_monitor_apps ORDER BY end_time DESC", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String pkgName = cursor.getString(0);
                    long wifi = cursor.getLong(1);
                    long gprs = cursor.getLong(2);
                    long startTime = cursor.getLong(3);
                    long endTime = cursor.getLong(4);
                    TrafficRecord item = new TrafficRecord(pkgName, wifi, gprs, startTime, endTime);
                    list.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // A failed query still returns whatever rows were read before the failure, possibly
            // none.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 保存一个流量统计的app记录
     */
    public boolean saveMonitorApp(TrafficRecord app) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sb = JsonUtils.obtainStringBuilder();
            // With INSERT OR REPLACE, an existing row that clashes with this record on a unique
            // key is replaced instead of causing an error.
            sb.append("INSERT OR REPLACE INTO network_monitor_apps (pkg_name, wifi, gprs, start_time, end_time) VALUES ")
                    .append("(?, ?, ?, ?, ?)");
            db.execSQL(sb.toString(), new Object[]{app.pkgName, app.wifi, app.gprs, app.startTime, app.endTime});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 删除一个流量统计的app记录
     */
    public boolean deleteMonitorApp(String pkgName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // True only when at least one row with this package name was removed; an unknown name
            // gives false, the same as an error.
            return db.delete("network_monitor_apps", "pkg_name=?", new String[]{pkgName}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
