/*
 * Keeps patch package records in two tables with the same eight columns. The packets table is read
 * by queryPacket, written by insertPacket and trimmed by deletePacket; packets_cache is written by
 * addPacket and read back by getAllPackets. Each row maps a Packet's id, game id, package name,
 * game name, file name, directory path, icon URL and size in bytes. Exceptions are printed and
 * turned into -1, null, false or an empty list.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.model.pojo.Packet;

import java.util.ArrayList;
import java.util.List;

public class PacketDao extends BaseDao {

    private PacketDao() {
        super(DatabaseHelperFactory.getInstance(BrivoViaClientApplication.instance()));
    }

    /**
     * 删除指定包名的补丁
     */
    public int deletePacket(int id, String pkg) {
        // -1 marks an exception; otherwise the result is the number of deleted rows, which is 0
        // when no row matches both the id and the package name.
        int delete = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sb = new StringBuilder(64);

            sb.append("id=");
            sb.append(id);
            sb.append(" AND ");
            sb.append("pkg_name").append("=?");
            // The id is an int written straight into the clause, while the package name is bound.
            // String.valueOf turns a null package name into the text "null", so it matches that
            // literal instead of failing.
            delete = db.delete("packets", sb.toString(), new String[]{String.valueOf(pkg)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return delete;
    }

    /**
     * 指定包名的补丁
     */
    public Packet queryPacket(String pkg) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "SELECT id, game_id, pkg_name, app_name, packet_name, packet_path, app_icon_url, packet_bytes FROM packets WHERE pkg_name=?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(pkg)});
            // Only the first matching row becomes a Packet; null is returned when the package has
            // no row in packets or the query fails.
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                int gameId = cursor.getInt(1);
                String _pkg = cursor.getString(2);
                String appName = cursor.getString(3);
                String name = cursor.getString(4);
                String path = cursor.getString(5);
                String appIconUrl = cursor.getString(6);
                long packetBytes = cursor.getLong(7);
                return new Packet(id, gameId, _pkg, appName, name, path, appIconUrl, packetBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取缓存的补丁信息
     */
    public List getAllPackets() {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // This reads the cache table, not packets, so entries written by insertPacket do not
            // appear here.
            String sql = "SELECT id, game_id, pkg_name, app_name, packet_name, packet_path, app_icon_url, packet_bytes FROM packets_cache";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int gameId = cursor.getInt(1);
                    String pkg = cursor.getString(2);
                    String appName = cursor.getString(3);
                    String name = cursor.getString(4);
                    String path = cursor.getString(5);
                    String appIconUrl = cursor.getString(6);
                    long packageBytes = cursor.getLong(7);
                    Packet packet = new Packet(id, gameId, pkg, appName, name, path, appIconUrl, packageBytes);
                    list.add(packet);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 添加一个补丁信息至数据库缓存表
     */
    public boolean addPacket(Packet packet) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sb = JsonUtils.obtainStringBuilder();
            // A row clashing on a unique key is replaced wholesale, so adding the same packet
            // twice leaves one row with the latest values.
            sb.append("INSERT OR REPLACE INTO packets_cache (id, game_id, pkg_name, app_name, packet_name, packet_path, app_icon_url, packet_bytes) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?)");
            // Fields map to columns as follows: packageName to pkg_name, gameName to app_name,
            // fileName to packet_name, dirPath to packet_path, iconUrl to app_icon_url and size to
            // packet_bytes.
            db.execSQL(sb.toString(), new Object[]{packet.id, packet.gameId, packet.packageName, packet.gameName,
                    packet.fileName, packet.dirPath, packet.iconUrl, packet.size});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 添加一个补丁信息至数据库
     */
    public boolean insertPacket(Packet packet) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sb = JsonUtils.obtainStringBuilder();
            // Same statement and bindings as addPacket, but aimed at packets, the table that
            // queryPacket and deletePacket use.
            sb.append("INSERT OR REPLACE INTO packets (id, game_id, pkg_name, app_name, packet_name, packet_path, app_icon_url, packet_bytes) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?)");
            db.execSQL(sb.toString(), new Object[]{packet.id, packet.gameId, packet.packageName, packet.gameName,
                    packet.fileName, packet.dirPath, packet.iconUrl, packet.size});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
