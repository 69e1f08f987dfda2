/*
 * Reads and writes rows of the my_gifts SQLite table, turning each row into a MyGiftInfo and each
 * MyGiftInfo back into column values. List lookups go through queryGifts and single-row lookups go
 * through queryGift. Both read columns by position, catch and log any exception, and close their
 * cursor in a finally block. Each write opens the writable database for that call. A failed insert
 * reports -1 and a failed delete reports 0, instead of throwing.
 */
package cn.brivovia.gamemanager.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.MyGiftInfo;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游戏礼包 Dao
 *
 */
public class GiftDao2 extends BaseDao {

    private GiftDao2() {
        // The helper comes from DatabaseHelperFactory for the context returned by
        // BrivoViaClientApplication.instance(), and every query and write below goes through it.
        super(DatabaseHelperFactory.getHelper(BrivoViaClientApplication.instance()));
    }

    /**
     * A null selection and null args select every row. The result is an empty list, not null, when
     * the table is empty or the query throws.
     */
    public List getAllGifts() {
        return queryGifts(null, null);
    }

    /**
     * Queries with no sort order, so if several rows matched, which one comes back is up to
     * SQLite.
     */
    public MyGiftInfo getGiftById(int id) {
        return queryGift("_id=?", new String[]{String.valueOf(id)}, null);
    }

    /**
     * Collects every matching row, sorted by expired descending and then newest _id first. For
     * example, rows (_id 2, expired 0), (_id 4, expired 1) and (_id 6, expired 0) come back in the
     * order 4, 6, 2. If an exception is thrown partway, the rows already added are still returned.
     */
    private List queryGifts(String selection, String[] selectionArgs) {
        List giftInfos = new ArrayList();
        Cursor cursor = null;
        try {
            // A null projection returns all columns in table order, and the positional getInt and
            // getString calls below depend on that order. Adding or reordering schema columns
            // would shift every index.
            cursor = getReadableDatabase().query("my_gifts",
                    null, selection, selectionArgs, null, null,
                    "expired DESC, _id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    long giftId = cursor.getLong(1);
                    int gameId = cursor.getInt(2);
                    String packageName = cursor.getString(3);
                    String giftCode = cursor.getString(4);
                    int pickupType = cursor.getInt(5);
                    int isTransfer = cursor.getInt(6);
                    int isMulti = cursor.getInt(7);
                    String title = cursor.getString(8);
                    String summary = cursor.getString(9);
                    String iconUrl = cursor.getString(10);
                    String iconDestPath = cursor.getString(11);
                    int expired = cursor.getInt(12);
                    long validTimeBegin = cursor.getLong(13);
                    long validTimeEnd = cursor.getLong(14);

                    MyGiftInfo giftInfo = new MyGiftInfo(id, giftId, gameId, packageName, giftCode,
                            pickupType, isTransfer, isMulti, title, summary,
                            iconUrl, iconDestPath, expired, validTimeBegin, validTimeEnd);
                    Logger.debug(giftInfo.toString());
                    giftInfos.add(giftInfo);

                    // This advance is what eventually makes isAfterLast true and ends the loop.
                    // Without it the loop would repeat the first row forever.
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

        return giftInfos;
    }

    public MyGiftInfo getGiftByGiftId(long giftId) {
        // When several rows share a gift_id, the sort picks the highest expired value and then the
        // newest _id. For example, (_id 3, expired 0), (_id 5, expired 1) and (_id 7, expired 0)
        // yield _id 5.
        return queryGift("gift_id=?",
                new String[]{String.valueOf(giftId)}, "expired DESC, _id DESC");
    }

    /**
     * Returns the first row of the result, or null when nothing matches or the query throws. Its
     * column indexes must stay in step with those in queryGifts.
     */
    private MyGiftInfo queryGift(String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("my_gifts",
                    null, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                long giftId = cursor.getLong(1);
                int gameId = cursor.getInt(2);
                String packageName = cursor.getString(3);
                String giftCode = cursor.getString(4);
                int pickupType = cursor.getInt(5);
                int isTransfer = cursor.getInt(6);
                int isMulti = cursor.getInt(7);
                String title = cursor.getString(8);
                String summary = cursor.getString(9);
                String iconUrl = cursor.getString(10);
                String iconDestPath = cursor.getString(11);
                int expired = cursor.getInt(12);
                long validTimeBegin = cursor.getLong(13);
                long validTimeEnd = cursor.getLong(14);

                MyGiftInfo giftInfo = new MyGiftInfo(id, giftId, gameId, packageName, giftCode,
                        pickupType, isTransfer, isMulti, title, summary,
                        iconUrl, iconDestPath, expired, validTimeBegin, validTimeEnd);
                Logger.debug(giftInfo.toString());
                return giftInfo;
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
     * _id is not written, so its value is left to the table. Returns the row id from insert, which
     * is itself -1 on an SQLite error, or -1 when an exception is caught.
     */
    public long insertGift(MyGiftInfo giftInfo) {
        long result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("gift_id", giftInfo.giftId);
            values.put("game_id", giftInfo.gameId);
            values.put("package_name", giftInfo.packageName);
            values.put("gift_code", giftInfo.giftCode);
            values.put("pickup_type", giftInfo.pickupType);
            values.put("is_transfer", giftInfo.isTransfer);
            values.put("is_multi", giftInfo.isMulti);
            values.put("title", giftInfo.title);
            values.put("summary", giftInfo.summary);
            values.put("icon_url", giftInfo.iconUrl);
            values.put("icon_dest_path", giftInfo.iconDestPath);
            values.put("expired", giftInfo.expired);
            values.put("valid_time_begin", giftInfo.validTimeBegin);
            values.put("valid_time_end", giftInfo.validTimeEnd);
            result = db.insert("my_gifts", null, values);
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = -1;
        }
        return result;
    }

    /**
     * Removes rows with this gift_id only when pickup_type is 1, so a row with the same gift_id
     * and any other pickup_type stays. Returns the number of rows removed, or 0 when none matched
     * or an exception was caught.
     */
    public int deleteGift(long giftId) {
        int result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.delete("my_gifts", "pickup_type=? AND gift_id=?",
                    new String[]{String.valueOf(1), String.valueOf(giftId)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }
}
