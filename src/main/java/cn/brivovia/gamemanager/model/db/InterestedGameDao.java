/*
 * Maintains the interested_game SQLite table. It lists all rows newest _id first, checks for and
 * fetches a row by game_id, and inserts, deletes or updates rows keyed by game_id. Reads map
 * columns by position into InterestedGame objects and close their cursor in finally. Failures
 * become an empty list, null, false, -1 or 0 instead of propagating, and all but the existence
 * check log them.
 */
package cn.brivovia.gamemanager.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class InterestedGameDao extends BaseDao {

    private InterestedGameDao() {
        super(DatabaseHelperFactory.getHelper(BrivoViaClientApplication.instance()));
    }

    /**
     * Returns every row with the highest _id first. The list is empty, never null, when the table
     * is empty or the query throws; rows read before an exception are kept.
     */
    public List getInterestedGames() {
        List interestedGames = new ArrayList();

        Cursor cursor = null;
        try {
            // With a null projection, columns arrive in table order, which the indexes 0 through 6
            // below assume.
            cursor = getReadableDatabase().query("interested_game",
                    null, null, null, null, null, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int gameId = cursor.getInt(1);
                    String packageName = cursor.getString(2);
                    String title = cursor.getString(3);
                    String summary = cursor.getString(4);
                    String iconUrl = cursor.getString(5);
                    String iconDestPath = cursor.getString(6);

                    InterestedGame interestedGame = new InterestedGame(id, gameId, packageName,
                            title, summary, iconUrl, iconDestPath);
                    Logger.debug(interestedGame.toString());
                    interestedGames.add(interestedGame);

                    // Without this advance isAfterLast would never turn true and the loop would
                    // not end.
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

        return interestedGames;
    }

    public boolean isInterested(int gameId) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Projects the constant 1 instead of real columns because only the row count matters
            // here.
            cursor = db.query("interested_game", new String[]{"1"}, "game_id=?",
                    new String[]{String.valueOf(gameId)}, null, null, null);
            // Any positive count means true, so duplicate rows for one game_id still give a single
            // true.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            // a failed query counts as not interested
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the first row with this game_id, or null when none exists or the query throws. With
     * no sort order, which of several duplicate rows comes back is not fixed.
     */
    public InterestedGame getInterestedGame(int gameId) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("interested_game",
                    null, "game_id=?", new String[]{String.valueOf(gameId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                String packageName = cursor.getString(2);
                String title = cursor.getString(3);
                String summary = cursor.getString(4);
                String iconUrl = cursor.getString(5);
                String iconDestPath = cursor.getString(6);

                // The gameId argument is passed straight through, so column 1 is never read.
                InterestedGame interestedGame = new InterestedGame(id, gameId, packageName,
                        title, summary, iconUrl, iconDestPath);
                Logger.debug(interestedGame.toString());
                return interestedGame;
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
     * _id is left to the table. Returns the row id from insert, or -1 when insert fails or an
     * exception is caught.
     */
    public long insertInterestedGame(InterestedGame interestedGame) {
        long result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("game_id", interestedGame.gameId);
            values.put("package_name", interestedGame.packageName);
            values.put("title", interestedGame.title);
            values.put("summary", interestedGame.summary);
            values.put("icon_url", interestedGame.iconUrl);
            values.put("icon_dest_path", interestedGame.iconDestPath);
            result = db.insert("interested_game", null, values);
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = -1;
        }
        return result;
    }

    /**
     * Removes every row with this game_id, duplicates included. Returns how many went, or 0 when
     * none matched or an exception was caught.
     */
    public int deleteInterestedGame(int gameId) {
        int result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.delete("interested_game", "game_id=?",
                    new String[]{String.valueOf(gameId)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }

    /**
     * Applies the caller's ContentValues, whose keys must be interested_game column names, to
     * every row with this game_id. Returns the rows changed, or 0 when none matched or the update
     * threw.
     */
    public int updateInterestedGame(ContentValues values, int gameId) {
        int result;
        try {
            SQLiteDatabase db = getReadableDatabase();
            result = db.update("interested_game", values, "game_id=?",
                    new String[]{String.valueOf(gameId)});
            Logger.debug("result: " + result);
        } catch (Exception e) {
            Logger.exception(e);
            result = 0;
        }
        return result;
    }
}
