/*
 * Writes and reads statistics records through a content provider at STAT_URI instead of a local
 * database, mapping BinaryPacketInfo objects to rows and back. Inserts and deletes report their
 * outcome as small integers, and queries return an empty list on failure. Every exception is
 * logged through Logger instead of thrown.
 */
package cn.brivovia.gamemanager.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.BinaryPacketInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通过 ContentProvider 读写统计数据
 */
public class StatDao {

    private Context context;

    public static final Uri STAT_URI = Uri.parse("content://cn.brivovia.gamemanager.privider/stat");

    private StatDao() {
        this.context = BrivoViaClientApplication.instance();
    }

    /**
     * 插入一条数据
     *
     * @param info 要插入的数据
     * @return 成功返回 1，否则返回 -1
     */
    public long insertStat(BinaryPacketInfo info) {
        long result = -1L;
        try {
            ContentValues values = new ContentValues();
            // Fields map to columns as follows: payload to data, length to priority, timestamp to
            // insert_time, sequence to extend1 and extra to extend2.
            values.put("data", info.payload);
            values.put("priority", info.length);
            values.put("insert_time", info.timestamp);
            values.put("extend1", info.sequence);
            values.put("extend2", info.extra);
            Uri uri = context.getContentResolver().insert(STAT_URI, values);
            Logger.debug("result: " + uri);
            // The provider returns the new row's Uri or null; only that distinction is kept,
            // giving 1 or -1.
            result = uri != null ? 1 : -1;
        } catch (Exception e) {
            Logger.exception(e);
        }
        return result;
    }

    /**
     * 按条件查询数据
     */
    public List queryStats(String selection, String[] selectionArgs) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            // A null projection asks for every column, so the positional reads below assume the
            // provider returns type, data, priority, insert time, extend1 and extend2 in that
            // order. A null cursor leaves the list empty.
            cursor = context.getContentResolver().query(STAT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int type = cursor.getInt(0);
                    byte[] data = cursor.getBlob(1);
                    int priority = cursor.getInt(2);
                    long insertTime = cursor.getLong(3);
                    int extend1 = cursor.getInt(4);
                    String extend2 = cursor.getString(5);
                    BinaryPacketInfo stat = new BinaryPacketInfo(type, data, priority, insertTime, extend1, extend2);
                    list.add(stat);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 按 extend1 查询；priority 为 1 时不限优先级
     */
    public List queryStatsByExtend(int extend, int priority) {
        List list;
        // Priority 1 drops the priority filter. For example, extend 3 with priority 2 queries
        // priority=? AND extend1=? with arguments 2 and 3.
        if (priority == 1) {
            list = queryStats("extend1=?", new String[]{String.valueOf(extend)});
        } else {
            list = queryStats("priority=? AND extend1=?", new String[]{String.valueOf(priority), String.valueOf(extend)});
        }
        return list;
    }

    /**
     * 按 _id 删除数据
     *
     * @param datas 要删除的数据
     * @return 删除的条数，失败时为 0
     */
    public int deleteStats(List datas) {
        if (datas != null && datas.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Each item's type value is joined into a comma list. For types 5 and 7 the loop
            // builds (5,7, then the trailing comma is replaced, giving _id in (5,7).
            sb.append('(');
            Iterator iterator = datas.iterator();
            while (iterator.hasNext()) {
                BinaryPacketInfo stat = (BinaryPacketInfo) iterator.next();
                sb.append(stat.type);
                sb.append(',');
            }

            sb.deleteCharAt(sb.length() - 1).append(')');
            try {
                int result = context.getContentResolver().delete(StatDao.STAT_URI, "_id in " + sb.toString(), null);
                Logger.debug("result: " + result);
                return result;
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        // A null or empty list returns 0 without calling the provider, as does a failed delete.
        return 0;
    }
}
