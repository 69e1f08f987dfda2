/*
 * Stores notification records in the net_game_notification SQLite table and maps them to and from
 * NetGameNotificationInfo. Rows are addressed by local _id or by the pair of target_id and
 * alarm_type. Deletes can also target every row of a game_id with one alarm_type.
 * getEarliestNotification picks the row with the smallest get_gift_time, so calls that change that
 * column decide which record it returns next. Each method catches and logs exceptions and reports
 * them as null, -1 or 0.
 */
package cn.brivovia.gamemanager.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.NetGameNotificationInfo;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.module.logging.Logger;

public class NetGameNotificationDao extends BaseDao {

    private NetGameNotificationDao() {
        super(DatabaseHelperFactory.getHelper(BrivoViaClientApplication.instance()));
    }

    /**
     * Matches the table's _id, which is the value read back into localId.
     */
    public NetGameNotificationInfo getNotificationById(int id) {
        return queryNotification("_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * If several rows share the target_id and alarm_type pair, the unsorted query returns
     * whichever one SQLite yields first.
     */
    public NetGameNotificationInfo getNotification(long targetId, int alarmType) {
        return queryNotification("target_id=? and alarm_type=?",
                new String[]{String.valueOf(targetId), String.valueOf(alarmType)});
    }

    /**
     * Shared by both lookups. Returns the first matching row with every field filled, or null when
     * nothing matches or the query throws. The index mapping here is repeated in
     * getEarliestNotification, and the two must change together.
     */
    private NetGameNotificationInfo queryNotification(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("net_game_notification",
                    null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                NetGameNotificationInfo info = new NetGameNotificationInfo();
                info.localId = cursor.getInt(0);
                info.gameId = cursor.getInt(1);
                info.targetId = cursor.getLong(2);
                info.alarmType = cursor.getInt(3);
                info.title = cursor.getString(4);
                info.content = cursor.getString(5);
                // Column 6 is get_gift_time, which is stored in giftTime.
                info.giftTime = cursor.getLong(6);
                info.url = cursor.getString(7);
                info.status = cursor.getInt(8);
                info.validStart = cursor.getLong(9);
                info.validEnd = cursor.getLong(10);
                info.showStart = cursor.getString(11);
                info.showEnd = cursor.getString(12);
                Logger.debug(info.toString());
                return info;
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the row with the smallest get_gift_time, or null when the table is empty or the
     * query throws. For example, stored times 500, 200 and 900 yield the 200 row. In SQLite
     * ascending order, a NULL get_gift_time sorts before any number.
     */
    public NetGameNotificationInfo getEarliestNotification() {
        Cursor cursor = null;
        try {
            // SELECT * yields columns in table order, which is why the same indexes as in
            // queryNotification apply.
            cursor = getReadableDatabase().rawQuery(
                    "SELECT * FROM net_game_notification ORDER BY get_gift_time ASC LIMIT 1"
                    , null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                NetGameNotificationInfo info = new NetGameNotificationInfo();
                info.localId = cursor.getInt(0);
                info.gameId = cursor.getInt(1);
                info.targetId = cursor.getLong(2);
                info.alarmType = cursor.getInt(3);
                info.title = cursor.getString(4);
                info.content = cursor.getString(5);
                info.giftTime = cursor.getLong(6);
                info.url = cursor.getString(7);
                info.status = cursor.getInt(8);
                info.validStart = cursor.getLong(9);
                info.validEnd = cursor.getLong(10);
                info.showStart = cursor.getString(11);
                info.showEnd = cursor.getString(12);
                Logger.debug(info.toString());
                return info;
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes every field except localId, so _id is left to the table. Returns the row id from
     * insert, or -1 when insert fails or an exception is caught.
     */
    public long insertNotification(NetGameNotificationInfo info) {
        long result;
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("target_id", info.targetId);
            values.put("game_id", info.gameId);
            values.put("alarm_type", info.alarmType);
            values.put("title", info.title);
            values.put("content", info.content);
            values.put("get_gift_time", info.giftTime);
            values.put("url", info.url);
            values.put("status", info.status);
            values.put("valid_start", info.validStart);
            values.put("valid_end", info.validEnd);
            values.put("show_start", info.showStart);
            values.put("show_end", info.showEnd);

            result = db.insert("net_game_notification", null, values);
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = -1;
        }
        return result;
    }

    /**
     * Removes every row with this target_id and alarm_type pair, so duplicates go together.
     * Returns the count removed, or 0 when none matched or an exception was caught.
     */
    public int deleteNotification(long targetId, int alarmType) {
        int result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.delete("net_game_notification",
                    "target_id=? and alarm_type=?",
                    new String[]{String.valueOf(targetId),
                            String.valueOf(alarmType)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }

    /**
     * Removes every row of this game for the given alarm_type, across all target_id values. For
     * example, rows with targets 11 and 12 under game 3 and alarm type 1 both go for (3, 1).
     */
    public int deleteNotificationByGame(int gameId, int alarmType) {
        int result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.delete("net_game_notification",
                    "game_id=? and alarm_type=?",
                    new String[]{String.valueOf(gameId),
                            String.valueOf(alarmType)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }

    /**
     * Removes at most the rows whose _id equals notificationId, and returns 0 when none matched or
     * an exception was caught.
     */
    public int deleteNotificationById(int notificationId) {
        int result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.delete("net_game_notification",
                    "_id=?",
                    new String[]{String.valueOf(notificationId)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }

    /**
     * Overwrites every stored column of the row whose _id equals info.localId, including target_id and
     * alarm_type. Fields left unset in info are written as they are.
     */
    public int updateNotification(NetGameNotificationInfo info) {
        int result;
        try {
            SQLiteDatabase db = getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("target_id", info.targetId);
            values.put("game_id", info.gameId);
            values.put("alarm_type", info.alarmType);
            values.put("title", info.title);
            values.put("content", info.content);
            values.put("get_gift_time", info.giftTime);
            values.put("url", info.url);
            values.put("status", info.status);
            values.put("valid_start", info.validStart);
            values.put("valid_end", info.validEnd);
            values.put("show_start", info.showStart);
            values.put("show_end", info.showEnd);

            // Returns the rows changed. That is 0 when no row has info.localId as its _id, or when
            // an exception was caught.
            result = db.update("net_game_notification", values,
                    "_id=?",
                    new String[]{String.valueOf(info.localId)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }

    /**
     * Changes only get_gift_time, on every row matching the pair, which can change what
     * getEarliestNotification returns. For example, if other rows hold 200 and 500, setting a row
     * from 900 to 100 makes it the earliest.
     */
    public int updateGetGiftTime(long targetId, long getGiftTime, int alarmType) {
        int result;
        try {
            SQLiteDatabase db = getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("get_gift_time", getGiftTime);

            result = db.update("net_game_notification", values,
                    "target_id=? and alarm_type=?",
                    new String[]{String.valueOf(targetId), String.valueOf(alarmType)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }

    /**
     * Applies the caller's ContentValues to every row matching the pair. Its keys must be
     * net_game_notification column names. Returns the rows changed, or 0 when none matched or the
     * update threw.
     */
    public int updateNotificationValues(ContentValues values, long targetId, int alarmType) {
        int result;
        try {
            SQLiteDatabase db = getReadableDatabase();
            result = db.update("net_game_notification", values,
                    "target_id=? and alarm_type=?",
                    new String[]{String.valueOf(targetId), String.valueOf(alarmType)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }

}
