/*
 * Stores PushMessage notifications in notifications_tb and reads them back, keyed by the integer
 * code column that holds each message's msgId. Writes go through insert, setDisplayState and
 * updateNotificationFields; update reaches the last by spreading a message into its eleven fields.
 * Reads rebuild PushMessage objects from the same eleven columns in a fixed order. Statement
 * errors are printed and swallowed, so callers see false, null or an empty list, and insert
 * reports nothing at all.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.model.pojo.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息数据库表操作
 */
public class NotificationDao extends BaseDao {

    private NotificationDao() {
        super(DatabaseHelperFactory.getInstance(BrivoViaClientApplication.instance()));
    }

    /**
     * 存储一个通知
     */
    public void insert(PushMessage message) {
        // The handle is taken outside the try, so a failure to open the database reaches the
        // caller, unlike a failure of the statement itself.
        final SQLiteDatabase db = getWritableDatabase();
        try {
            StringBuilder sb = JsonUtils.obtainStringBuilder();
            // INSERT OR IGNORE keeps an existing row whose key clashes and silently drops the new
            // message, so re-inserting a known code does not overwrite it; update is the path that
            // overwrites.
            sb.append("INSERT OR IGNORE INTO ").append("notifications_tb")
                    .append(" (code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // Argument order matches the column list: msgId goes to code, displayTime to
            // show_time, targetLocation to url and displayState to status.
            db.execSQL(sb.toString(), new Object[]{message.msgId, message.type, message.title, message.content,
                    message.displayTime, message.targetLocation, message.displayState, message.validStartTime, message.validEndTime,
                    message.showStartTime, message.showEndTime});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新消息状态
     */
    public boolean setDisplayState(int code, int status) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            StringBuilder sb = new StringBuilder();
            // Both values are ints written into the SQL text; for example, status 2 and code 15
            // give UPDATE notifications_tb SET status=2 WHERE code=15.
            sb.append("UPDATE ").append("notifications_tb")
                    .append(" SET status=").append(status)
                    .append(" WHERE code=").append(code);
            db.execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // execSQL reports no row count, so true is returned even when no row has this code.
        return true;
    }

    /**
     * Overwrites every stored field of the row whose code equals message.msgId.
     */
    public boolean update(PushMessage message) {
        return updateNotificationFields(message.msgId, message.type, message.title, message.content, message.displayTime, message.targetLocation, message.displayState, message.validStartTime, message.validEndTime, message.showStartTime, message.showEndTime);
    }

    public boolean updateNotificationFields(int code, int type, String title, String content, long showTime, String url, int status, long validStart, long validEnd, String showStart, String showEnd) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            StringBuilder sb = new StringBuilder();
            // Numeric fields are written into the SQL text, while the five string fields use
            // placeholders. The bind array below must list those strings in placeholder order:
            // title, content, url, show_start, show_end.
            sb.append("UPDATE ").append("notifications_tb")
                    .append(" SET type=").append(type)
                    .append(" , title=?")
                    .append(" , content=?")
                    .append(" , show_time=").append(showTime)
                    .append(" , url=?")
                    .append(" , status=").append(status)
                    .append(" , valid_start=").append(validStart)
                    .append(" , valid_end=").append(validEnd)
                    .append(" , show_start=?")
                    .append(" , show_end=?")
                    .append(" WHERE code=").append(code);
            db.execSQL(sb.toString(), new Object[]{title, content, url, showStart, showEnd});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Returns notifications with the given status, narrowed to one type when type is non-null;
     * null means any type. No ORDER BY is given, so rows come back in the database's own order.
     */
    public List findByDisplayState(int status, Integer type) {
        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end FROM ")
                    .append("notifications_tb")
                    .append(" WHERE status=").append(status).append(" ");
            // For example, status 1 and type 3 yield WHERE status=1   and type=3, while type null
            // stops at WHERE status=1.
            if (type != null) {
                sb.append("  and type=").append(type);
            }
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // These column positions follow the SELECT list above; reordering either side
                    // mixes up fields.
                    int code = cursor.getInt(0);
                    int type1 = cursor.getInt(1);
                    String title = cursor.getString(2);
                    String content = cursor.getString(3);
                    long showTime = cursor.getLong(4);
                    String url = cursor.getString(5);
                    int status1 = cursor.getInt(6);
                    long validStart = cursor.getLong(7);
                    long validEnd = cursor.getLong(8);
                    String showStart = cursor.getString(9);
                    String showEnd = cursor.getString(10);
                    PushMessage msg = new PushMessage(code, type1, title, content, showTime, url, status1, validStart, validEnd, showStart, showEnd);
                    list.add(msg);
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
     * Returns the message whose code matches, or null when none exists or the query fails; if
     * several rows share the code, only the first is used.
     */
    public PushMessage findById(int code) {
        PushMessage message = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end FROM ")
                    .append("notifications_tb")
                    .append(" WHERE code=").append(code).append(" ");
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                int code1 = cursor.getInt(0);
                int type1 = cursor.getInt(1);
                String title = cursor.getString(2);
                String content = cursor.getString(3);
                long showTime = cursor.getLong(4);
                String url = cursor.getString(5);
                int status1 = cursor.getInt(6);
                long validStart = cursor.getLong(7);
                long validEnd = cursor.getLong(8);
                String showStart = cursor.getString(9);
                String showEnd = cursor.getString(10);
                message = new PushMessage(code1, type1, title, content, showTime, url, status1, validStart, validEnd, showStart, showEnd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Loads every row in notifications_tb with no filter or ordering, returning an empty list on
     * failure.
     */
    public List queryAllNotifications() {
        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end FROM ")
                    .append("notifications_tb");
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int code1 = cursor.getInt(0);
                    int type1 = cursor.getInt(1);
                    String title = cursor.getString(2);
                    String content = cursor.getString(3);
                    long showTime = cursor.getLong(4);
                    String url = cursor.getString(5);
                    int status1 = cursor.getInt(6);
                    long validStart = cursor.getLong(7);
                    long validEnd = cursor.getLong(8);
                    String showStart = cursor.getString(9);
                    String showEnd = cursor.getString(10);
                    PushMessage message = new PushMessage(code1, type1, title, content, showTime, url, status1, validStart, validEnd, showStart, showEnd);
                    list.add(message);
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

}
