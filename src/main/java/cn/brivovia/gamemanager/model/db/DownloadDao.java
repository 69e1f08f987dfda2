/*
 * Persists and queries download records in two SQLite tables: download_list_new2 holds app
 * downloads keyed by game_id plus pkg_name, and download_list_packet_new holds packet downloads
 * keyed by id. The database comes from the helper built by DatabaseHelperFactory and handed to
 * BaseDao. Save methods insert a row or move an existing one from state 2 to 0, and update methods
 * write progress, length, state and error columns. Bulk methods rewrite state values across both
 * tables, and readers rebuild DownloadRecord objects or JSON summaries from the rows, so the
 * columns the save methods fill from each field must match the positions the getters read back.
 * Exceptions are caught, printed and turned into a default return value instead of being thrown.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 下载资源的Dao
 */
public class DownloadDao extends BaseDao {
    //多线程读写database时,需要同步
    private final static Object lock = new Object();

    /**
     * Private, so instances are created only by code inside this class; it passes BaseDao the
     * helper that the factory builds for the application instance.
     */
    private DownloadDao() {
        super(DatabaseHelperFactory.getHelper(BrivoViaClientApplication.instance()));
    }

    /**
     * 插入或更新应用下载记录
     */
    public boolean saveAppRecord(DownloadRecord downloadRecord) {
        Cursor cursor = null;
        // This is the return value: true after a new row was inserted or after any caught
        // exception, false when a matching row already existed.
        boolean foreground = false;

        // Holds the static lock across the existence check and the write, so two concurrent
        // saveAppRecord calls for the same game_id and pkg_name cannot both see no row and both
        // insert.
        synchronized (lock) {
            try {
                SQLiteDatabase db = getWritableDatabase();

                // 先判断记录是否已存在
                StringBuilder buf = JsonUtils.obtainStringBuilder();
                // game_id is appended as a number while pkg_name is bound as an argument;
                // String.valueOf turns a null packageName into the text "null", so such records
                // are stored and matched under that string.
                buf.append("SELECT 1 FROM download_list_new2 WHERE game_id=").append(downloadRecord.gameId)
                        .append(" AND pkg_name=?");

                cursor = db.rawQuery(buf.toString(), new String[]{String.valueOf(downloadRecord.packageName)});
                // Any row counts as an existing record; only the first row is looked at.
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    // 更新记录
                    buf.delete(0, buf.length());
                    // An existing row changes only when its state is 2, which becomes 0; a row in
                    // any other state is left as it is, and the method still returns false.
                    buf.append("UPDATE download_list_new2 SET state=").append(0)
                            .append(" WHERE game_id=").append(downloadRecord.gameId)
                            .append(" AND pkg_name=?")
                            .append(" AND state=").append(2);
                    db.execSQL(buf.toString(), new Object[]{String.valueOf(downloadRecord.packageName)});
                } else {
                    // 新建记录
                    buf.delete(0, buf.length());
                    // A null or empty statJson is stored in ch_id as an empty string rather than
                    // as NULL.
                    String string = TextUtils.isEmpty(downloadRecord.statJson) ? "" : downloadRecord.statJson;
                    int i = downloadRecord.flags;
                    // The column list and the value array must stay in step: app_dest_path takes
                    // extraInfo, app_icon_url takes logoUrl, app_icon_dest_path takes localPath,
                    // signature takes savePath, id takes playType, ch_id takes the statJson text
                    // and is_default_ch takes flags. INSERT OR IGNORE skips the row without error
                    // if it would break a uniqueness constraint, and foreground is set to true
                    // either way.
                    buf.append("INSERT OR IGNORE INTO download_list_new2")
                            .append(" (game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, app_icon_dest_path, signature, file_length, game_type, category, id, ch_id, is_default_ch , old_game_id)")
                            .append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");
                    db.execSQL(buf.toString(), new Object[]{
                            downloadRecord.gameId,
                            String.valueOf(downloadRecord.packageName),
                            downloadRecord.gameName,
                            downloadRecord.versionName,
                            String.valueOf(downloadRecord.versionCode),
                            downloadRecord.downloadUrl,
                            downloadRecord.extraInfo,
                            downloadRecord.logoUrl,
                            downloadRecord.localPath,
                            String.valueOf(downloadRecord.savePath),
                            downloadRecord.fileSize,
                            downloadRecord.gameType,
                            String.valueOf(downloadRecord.category),
                            downloadRecord.playType,
                            string,
                            i,
                            downloadRecord.oldGameId});
                    foreground = true;
                }
            } catch (Exception e) {
                // An exception makes the method report true, as if a record had been created.
                e.printStackTrace();
                foreground = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return foreground;
    }

    /**
     * 插入或更新大礼包下载记录
     */
    public boolean savePacketRecord(DownloadRecord downloadRecord) {
        Cursor cursor = null;
        // Starts true and turns false only when a row with the same id was found; after an
        // exception, whatever value was reached by then is returned.
        boolean foreground = true;

        synchronized (lock) {
            try {
                SQLiteDatabase db = getWritableDatabase();

                // 先判断记录是否已存在
                StringBuilder buf = JsonUtils.obtainStringBuilder();
                // Packet rows are keyed by the id column, which this class fills from
                // downloadRecord.playType; the value is appended directly, so no bind arguments
                // are passed.
                buf.append("SELECT 1 FROM download_list_packet_new WHERE id=").append(downloadRecord.playType);

                cursor = db.rawQuery(buf.toString(), null);
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    // 更新记录
                    buf.delete(0, buf.length());
                    // As with app records, an existing row changes only when its state is 2, which
                    // becomes 0.
                    buf.append("UPDATE download_list_packet_new SET state=").append(0)
                            .append(" WHERE id=").append(downloadRecord.playType)
                            .append(" AND state=").append(2);
                    db.execSQL(buf.toString());
                    foreground = false;
                }

                // 新建记录
                buf.delete(0, buf.length());
                // The insert runs whether or not the check found a row; when a row with that id
                // exists, INSERT OR IGNORE leaves it alone only if a uniqueness constraint covers
                // the conflict. Values follow the column list: id takes playType, app_dest_path
                // takes extraInfo, app_icon_url takes logoUrl, app_icon_dest_path takes localPath,
                // signature takes savePath and versionUpdateDesc takes the text of dataPath.
                buf.append("INSERT OR IGNORE INTO download_list_packet_new")
                        .append(" (id, game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, app_icon_dest_path, signature, game_type, category, versionUpdateDesc)")
                        .append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                db.execSQL(buf.toString(), new Object[]{
                        downloadRecord.playType,
                        downloadRecord.gameId,
                        String.valueOf(downloadRecord.packageName),
                        downloadRecord.gameName,
                        downloadRecord.versionName,
                        String.valueOf(downloadRecord.versionCode),
                        downloadRecord.downloadUrl,
                        downloadRecord.extraInfo,
                        downloadRecord.logoUrl,
                        downloadRecord.localPath,
                        String.valueOf(downloadRecord.savePath),
                        downloadRecord.gameType,
                        String.valueOf(downloadRecord.category),
                        String.valueOf(downloadRecord.dataPath)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return foreground;
    }

    /**
     * 删除大礼包下载记录
     */
    public int deletePacketRecord(int gameId) {
        // Returns the number of rows deleted, 0 when nothing matched, or -1 if an exception was
        // caught. Like the other delete, update, reset and single-record read methods, it runs
        // without the static lock.
        int rowCount = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder whereClause = new StringBuilder(64);
            // The gameId argument is matched against the id column, the key savePacketRecord
            // writes from playType, not against game_id.
            whereClause.append("id=").append(gameId);

            rowCount = db.delete("download_list_packet_new", whereClause.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowCount;
    }

    /**
     * 获取所有的应用下载记录
     */
    public List getAllAppRecords() {
        Cursor cursor = null;
        // Raw list of DownloadRecord; it comes back empty both when the table has no rows and when
        // the query fails.
        List downloadRecordList = new ArrayList();

        synchronized (lock) {
            try {
                SQLiteDatabase db = getReadableDatabase();

                // strftime('%s', timestamp) 为以秒为单位的时间戳
                cursor = db.rawQuery("SELECT game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, app_icon_dest_path, signature, downloaded_bytes, file_length, state, error_state, strftime('%s', timestamp), game_type, category, id FROM download_list_new2 ORDER BY timestamp DESC", null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // The positional constructor receives selected columns 0 to 16 in select
                        // order, then 0 and null for two slots this query does not supply, and the
                        // id column last.
                        DownloadRecord downloadRecord = new DownloadRecord(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getInt(4),
                                cursor.getString(5),
                                cursor.getString(6),
                                cursor.getString(7),
                                cursor.getString(8),
                                cursor.getString(9),
                                cursor.getLong(10),
                                cursor.getLong(11),
                                cursor.getInt(12),
                                cursor.getInt(13),
                                cursor.getLong(14),
                                cursor.getInt(15),
                                cursor.getString(16),
                                0,
                                null,
                                cursor.getInt(17));

                        downloadRecordList.add(downloadRecord);
                        // Advancing before the isAfterLast check is what ends the loop after the
                        // last row.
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
        }
        return downloadRecordList;
    }

    //获取所有需要重启下载的任务
    public List getPendingRecords() {
        Cursor cursor = null;
        List downloadRecordList = new ArrayList();

        synchronized (lock) {
            try {
                SQLiteDatabase db = getReadableDatabase();
                // Both tables are filtered to states 0, 1, 9, 4, 7 and 8 and merged with UNION,
                // which also drops rows identical in game_id, pkg_name, state and timestamp. The
                // merged rows are ordered oldest first, and the timestamp is converted to epoch
                // seconds only in the outer select.
                String sql = new StringBuffer()
                        .append("SELECT game_id, pkg_name, state, strftime('%s', timestamp) FROM (")
                        .append("SELECT game_id, pkg_name, state, timestamp FROM download_list_new2 ")
                        .append("where state in (0").append(", 1").append(", 9").append(", 4").append(", 7")
                        .append(", 8").append(") ")

                        .append("UNION ")

                        .append("SELECT game_id, pkg_name, state, timestamp FROM download_list_packet_new ")
                        .append(" where state in (0").append(", 1").append(", 9").append(", 4").append(", 7")
                        .append(", 8").append(")) ")
                        .append("ORDER BY timestamp ASC")
                        .toString();
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Only four fields are filled: the stored state goes into retryCount and
                        // the epoch-second timestamp goes into elapsedTime, so callers reading
                        // these records must take those two fields that way.
                        DownloadRecord downloadRecord = new DownloadRecord();
                        downloadRecord.gameId = cursor.getInt(0);
                        downloadRecord.packageName = cursor.getString(1);
                        downloadRecord.retryCount = cursor.getInt(2);
                        downloadRecord.elapsedTime = cursor.getLong(3);
                        downloadRecordList.add(downloadRecord);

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
        }
        return downloadRecordList;
    }

    /**
     * 获取所有的大礼包下载记录
     */
    public List getAllPacketRecords() {
        Cursor cursor = null;
        List downloadRecordList = new ArrayList();

        synchronized (lock) {
            try {
                SQLiteDatabase db = getReadableDatabase();

                // id is selected as column 0 but is passed as the 19th constructor argument, after
                // the constant 1 and versionUpdateDesc; the remaining columns 1 to 16 are passed
                // in order.
                cursor = db.rawQuery("SELECT id, game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, app_icon_dest_path, signature, downloaded_bytes, file_length, state, error_state, game_type, category, versionUpdateDesc FROM download_list_packet_new ORDER BY timestamp DESC", null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Passes 1 in the slot where the app-record readers pass 0, and ends with
                        // an empty string and two zeros where getAppRecord passes ch_id,
                        // is_default_ch and old_game_id.
                        DownloadRecord downloadRecord = new DownloadRecord(
                                cursor.getInt(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getInt(5),
                                cursor.getString(6),
                                cursor.getString(7),
                                cursor.getString(8),
                                cursor.getString(9),
                                cursor.getString(10),
                                cursor.getLong(11),
                                cursor.getLong(12),
                                cursor.getInt(13),
                                cursor.getInt(14),
                                cursor.getInt(15),
                                cursor.getString(16),
                                1,
                                cursor.getString(17),
                                cursor.getInt(0),
                                "",
                                0,
                                0);

                        downloadRecordList.add(downloadRecord);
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
        }
        return downloadRecordList;
    }

    /**
     * 更新应用下载记录
     */
    public boolean updateAppRecord(int gameId, String pkgName, long downloadBytes, long fileLength, int downloadState) {
        // Delegates with error state 100, so every call through here writes error_state=100
        // alongside whichever other values are not -1.
        return updateAppRecordWithError(gameId, pkgName, downloadBytes, fileLength, downloadState, 100);
    }

    /**
     * 更新应用下载记录，值为-1的字段不更新
     */
    public boolean updateAppRecordWithError(int gameId, String pkgName, long downloadBytes, long fileLength, int downloadState, int errorState) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            // Builds the SET list from the arguments that are not -1: the first one starts the
            // statement and the rest are appended with commas. For example (7, "com.x", -1, 2048,
            // 1, -1) yields UPDATE download_list_new2 SET file_length=2048, state=1 WHERE
            // game_id=7 AND pkg_name='com.x'.
            StringBuilder buf = null;
            if (downloadBytes != -1L) {
                buf = new StringBuilder("UPDATE download_list_new2 SET downloaded_bytes=").append(downloadBytes);
            }
            if (fileLength != -1L) {
                if (buf != null) {
                    buf.append(", file_length=").append(fileLength);
                } else {
                    buf = new StringBuilder("UPDATE download_list_new2 SET file_length=").append(fileLength);
                }
            }
            if (downloadState != -1) {
                if (buf != null) {
                    buf.append(", state=").append(downloadState);
                } else {
                    buf = new StringBuilder("UPDATE download_list_new2 SET state=").append(downloadState);
                }
            }
            if (errorState != -1) {
                if (buf != null) {
                    buf.append(", error_state=").append(errorState);
                } else {
                    buf = new StringBuilder("UPDATE download_list_new2 SET error_state=").append(errorState);
                }
            }
            // When all four values are -1 nothing runs and false is returned; true means the
            // statement executed, not that any row matched.
            if (buf != null) {
                // pkg_name is written into the statement as a quoted literal produced by
                // JsonUtils.escapeSql, not bound as an argument as in the other methods.
                buf.append(" WHERE game_id=").append(gameId)
                        .append(" AND pkg_name='")
                        .append(JsonUtils.escapeSql(pkgName)).append('\'');
                db.execSQL(buf.toString());

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 更新大礼包下载记录
     */
    public boolean updatePacketRecord(int gameId, long downloadBytes, long fileLength, int downloadState) {
        // Delegates with error state 100, so error_state is always written along with the other
        // values that are not -1.
        return updatePacketRecordWithError(gameId, downloadBytes, fileLength, downloadState, 100);
    }

    /**
     * 更新大礼包下载记录，值为-1的字段不更新
     */
    public boolean updatePacketRecordWithError(int gameId, long downloadBytes, long fileLength, int downloadState, int errorState) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            // Same SET-list construction as the app version; for example (12, 500, -1, -1, 100)
            // yields UPDATE download_list_packet_new SET downloaded_bytes=500, error_state=100
            // WHERE id=12.
            StringBuilder buf = null;
            if (downloadBytes != -1L) {
                buf = new StringBuilder("UPDATE download_list_packet_new SET downloaded_bytes=").append(downloadBytes);
            }
            if (fileLength != -1L) {
                if (buf != null) {
                    buf.append(", file_length=").append(fileLength);
                } else {
                    buf = new StringBuilder("UPDATE download_list_packet_new SET file_length=").append(fileLength);
                }
            }
            if (downloadState != -1) {
                if (buf != null) {
                    buf.append(", state=").append(downloadState);
                } else {
                    buf = new StringBuilder("UPDATE download_list_packet_new SET state=").append(downloadState);
                }
            }
            if (errorState != -1) {
                if (buf != null) {
                    buf.append(", error_state=").append(errorState);
                } else {
                    buf = new StringBuilder("UPDATE download_list_packet_new SET error_state=").append(errorState);
                }
            }
            // Returns false without running anything when every value is -1.
            if (buf != null) {
                // The gameId argument is matched against the id column, not game_id.
                buf.append(" WHERE id=").append(gameId);
                db.execSQL(buf.toString());

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 删除应用下载记录
     */
    public int deleteAppRecord(int gameId, String pkgName) {
        // Returns the number of rows deleted, 0 when none matched, or -1 if an exception was
        // caught.
        int rowCount = -1;

        try {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder whereClause = new StringBuilder(64);
            // game_id is inlined while pkg_name is bound; a null pkgName becomes the text "null"
            // through String.valueOf.
            whereClause.append("game_id=").append(gameId).append(" AND pkg_name=?");

            rowCount = db.delete("download_list_new2", whereClause.toString(), new String[]{String.valueOf(pkgName)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowCount;
    }

    /**
     * 重启gamemanager之后，将状态为0或1的任务置为9
     */
    public boolean markUnfinishedAsPaused() {
        // Rows in state 0 or 1 in either table end in state 9. The two updates run as separate
        // statements with no transaction, so if the second throws, the first stays applied and
        // false is returned.
        boolean success = true;

        try {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder buf = new StringBuilder();
            buf.append("UPDATE download_list_new2 SET state=").append(9)
                    .append(" WHERE state=").append(0)
                    .append(" OR state=").append(1);
            db.execSQL(buf.toString());
            buf.delete(0, buf.length());
            buf.append("UPDATE download_list_packet_new SET state=").append(9)
                    .append(" WHERE state=").append(0)
                    .append(" OR state=").append(1);
            db.execSQL(buf.toString());
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * 重启gamemanager之后，将状态为5或6的任务重置为3
     */
    public boolean resetErrorStates() {
        // Rows in state 5 or 6 in both tables become state 3. successful turns true only after
        // both statements ran; a failure in the second leaves the first applied.
        boolean successful = false;
        try {
            SQLiteDatabase writeableDatabase = getWritableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE download_list_new2 SET state=").append(3)
                    .append(" WHERE state=").append(5)
                    .append(" OR state=").append(6);
            writeableDatabase.execSQL(sql.toString());

            sql.delete(0, sql.length());
            sql.append("UPDATE download_list_packet_new SET state=").append(3)
                    .append(" WHERE state=").append(5)
                    .append(" OR state=").append(6);
            writeableDatabase.execSQL(sql.toString());
            successful = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return successful;
    }

    /**
     * 重启gamemanager之后，将文件已丢失且状态不为8、7的任务重置为状态9，
     * 同时重置downloaded_bytes字段
     */
    public void resetRecordsWithMissingFiles() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();

            // Only app rows are scanned for a missing file, using app_dest_path, the column
            // saveAppRecord fills from extraInfo; the paths of packet rows are never checked
            // themselves.
            cursor = db.rawQuery("SELECT game_id, pkg_name, app_dest_path FROM download_list_new2", null);
            if (cursor.moveToFirst()) {
                StringBuilder buf = new StringBuilder();

                String gameId, pkgName, path;
                while (!cursor.isAfterLast()) {
                    gameId = cursor.getInt(0) + "";
                    pkgName = cursor.getString(1);
                    path = cursor.getString(2);

                    // For each app row whose path NativeUtil.fileExists rejects, both tables are
                    // reset for that game_id and pkg_name: downloaded_bytes goes to 0 and state to
                    // 9, except in rows whose state is 8 or 7.
                    if (!NativeUtil.fileExists(path)) {
                        buf.delete(0, buf.length());
                        buf.append("UPDATE download_list_new2 SET downloaded_bytes=0, state=")
                                .append(9)
                                .append(" WHERE game_id=").append(gameId)
                                .append(" AND pkg_name=?")
                                .append(" AND state not in(8, 7)");
                        // The updates run while the cursor over the same table is still open; the
                        // cursor is closed only in the finally block.
                        db.execSQL(buf.toString(), new Object[]{String.valueOf(pkgName)});

                        buf.delete(0, buf.length());
                        buf.append("UPDATE download_list_packet_new SET downloaded_bytes=0, state=")
                                .append(9)
                                .append(" WHERE game_id=").append(gameId)
                                .append(" AND pkg_name=?")
                                .append(" AND state not in(8, 7)");
                        // The packet table is matched by game_id and pkg_name here, not by id, so
                        // every packet row sharing the app row's pair is reset.
                        db.execSQL(buf.toString(), new Object[]{String.valueOf(pkgName)});
                        buf.delete(0, buf.length());
                    }

                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 是否存在某应用下载记录
     */
    public boolean hasAppRecord(int gameId, String pkgName) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            // Returns true when at least one row has this game_id and pkg_name, and false when
            // none does or the query throws.
            cursor = db.rawQuery("SELECT 1 FROM download_list_new2 WHERE game_id=" + gameId + " AND pkg_name=?", new String[]{String.valueOf(pkgName)});
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取应用下载记录
     */
    public DownloadRecord getAppRecord(int gameId, String pkgName) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, app_icon_dest_path, signature, downloaded_bytes, file_length, state, error_state, game_type, category, id , ch_id , is_default_ch , old_game_id FROM download_list_new2 WHERE game_id="
                    + gameId + " AND pkg_name=?";

            // Only the first matching row is used.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(pkgName)});
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                // gameId and pkgName come from the arguments rather than columns 0 and 1. Columns
                // 2 to 15 follow in order, with game_type read as an int and category as a string,
                // then 0 and an empty string, then id, ch_id as a string, and is_default_ch and
                // old_game_id as ints.
                return new DownloadRecord(
                        gameId,
                        pkgName,
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getInt(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getLong(10),
                        cursor.getLong(11),
                        cursor.getInt(12),
                        cursor.getInt(13),
                        cursor.getInt(14),
                        cursor.getString(15),
                        0,
                        "",
                        cursor.getInt(16),
                        cursor.getString(17),
                        cursor.getInt(18),
                        cursor.getInt(19));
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

    public DownloadRecord getAppRecordByGameId(int gameId) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            // pkg_name is selected twice, which shifts positions: column 17 is pkg_name again, and
            // ch_id, is_default_ch and old_game_id sit at 18, 19 and 20. With no ORDER BY, when
            // several packages share the game_id, the row used is whichever SQLite returns first.
            String sql = "SELECT game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, app_icon_dest_path, signature, downloaded_bytes, file_length, state, error_state, game_type, category, id , pkg_name , ch_id, is_default_ch , old_game_id FROM download_list_new2 WHERE game_id="
                    + gameId;

            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                // The package name is taken from column 17, the second pkg_name, and every later
                // argument is read one position further on than in getAppRecord.
                return new DownloadRecord(
                        gameId,
                        cursor.getString(17),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getInt(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getLong(10),
                        cursor.getLong(11),
                        cursor.getInt(12),
                        cursor.getInt(13),
                        cursor.getInt(14),
                        cursor.getString(15),
                        0,
                        "",
                        cursor.getInt(16),
                        cursor.getString(18),
                        cursor.getInt(19),
                        cursor.getInt(20));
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
     * 根据包名  versionCode 和 文件大小 获取应用下载记录
     *
     * @param pkgName     包名
     * @param fileLength  文件大小
     */
    public DownloadRecord getAppRecordByVersion(String pkgName, int versionCode, long fileLength) {
        DownloadRecord ret = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] args = new String[]{String.valueOf(pkgName)};
            //先根据包名和versionCOde 查找多少个记录
            cursor = db.rawQuery("SELECT count(*) from download_list_new2 WHERE pkg_name=? AND version_code=" + versionCode, args);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    // The count cursor is closed before the variable is reassigned, because the
                    // finally block closes only the cursor the variable holds at the end.
                    cursor.close();
                    String sql = "SELECT game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, app_icon_dest_path, signature, downloaded_bytes, file_length, state, error_state, game_type, category, id, ch_id, is_default_ch , old_game_id FROM download_list_new2";
                    if (count == 1) {
                        //如果只有一个记录，直接返回第一个
                        sql += " WHERE pkg_name=? AND version_code=" + versionCode;
                    } else {
                        //如果有多个相同的版号，取和文件大小等于的对应数据
                        sql += " WHERE pkg_name=? AND version_code=" + versionCode + " AND file_length=" + fileLength;
                    }
                    cursor = db.rawQuery(sql, args);
                    if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                        // versionCode and fileLength are taken from the arguments rather than
                        // columns 4 and 11, so in the single-row case the returned length can
                        // differ from the stored file_length.
                        ret = new DownloadRecord(cursor.getInt(0), pkgName, cursor.getString(2),
                                cursor.getString(3), versionCode, cursor.getString(5), cursor.getString(6),
                                cursor.getString(7), cursor.getString(8), cursor.getString(9),
                                cursor.getLong(10), fileLength, cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), cursor.getString(15), 0, "", cursor.getInt(16), cursor.getString(17), cursor.getInt(18), cursor.getInt(19));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * 获取状态不为3的下载项个数
     */
    public int countUnfinishedTasks() {
        Cursor cursor = null;
        int count = 0;

        try {
            SQLiteDatabase db = getReadableDatabase();
            // The UNION over game_id alone counts each game_id once, even when it appears in both
            // tables or under several package names. For example, game 5 unfinished in both tables
            // plus game 8 in one table gives 2. Rows whose state is NULL are not counted, since
            // state!=3 is not true for NULL, and 0 is returned on error.
            cursor = db.rawQuery("select count(*) from (select game_id from download_list_new2 where  state!= 3 union select game_id from download_list_packet_new where state!=3)", null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 获取大礼包下载记录
     */
    public DownloadRecord getPacketRecord(int gameId, String pkgName) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT id, game_id, pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, app_icon_dest_path, signature, downloaded_bytes, file_length, state, error_state, game_type, category, versionUpdateDesc FROM download_list_packet_new WHERE game_id="
                    + gameId + " AND pkg_name=?";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(pkgName)});
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                // Packet counterpart of getAppRecord: gameId and pkgName come from the arguments,
                // columns 3 to 16 follow in order, then the constant 1, versionUpdateDesc, the id
                // column, an empty string and two zeros.
                return new DownloadRecord(
                        gameId,
                        pkgName,
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getLong(11),
                        cursor.getLong(12),
                        cursor.getInt(13),
                        cursor.getInt(14),
                        cursor.getInt(15),
                        cursor.getString(16),
                        1,
                        cursor.getString(17),
                        cursor.getInt(0),
                        "",
                        0,
                        0);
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

    //获取单个任务的下载状态
    public JSONObject getAppStateJson(int gameId, String pkgName) {
        JSONObject jsonObject = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase writableDatabase = getReadableDatabase();
            String format = "SELECT state, version_code, error_state FROM download_list_new2 WHERE game_id=%d AND pkg_name=?";
            // %d writes gameId into the statement while pkg_name stays bound.
            String sql = String.format(format, gameId);
            cursor = writableDatabase.rawQuery(sql, new String[]{String.valueOf(pkgName)});
            // Returns null when no row matches or the query fails; otherwise it returns the first
            // matching row under the keys downloadState, verisonCode and errorState, which readers
            // must use exactly as written here.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() && !cursor.isAfterLast()) {
                jsonObject = new JSONObject();
                jsonObject.put("downloadState", cursor.getInt(0));
                jsonObject.put("verisonCode", cursor.getInt(1));
                jsonObject.put("errorState", cursor.getInt(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return jsonObject;
    }


    /**
     * 是否存在某应用下载记录
     */
    public boolean hasAppRecordByGameId(int gameId) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            // Matches on game_id alone, so a record under any package name makes this true; false
            // when none exists or the query throws.
            cursor = db.rawQuery("SELECT 1 FROM download_list_new2 WHERE game_id=" + gameId, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取大礼包下载状态
     */
    public int getPacketState(int gameId, String pkgName) {
        Cursor cursor = null;
        int state = -1;

        try {
            SQLiteDatabase db = getReadableDatabase();

            // version_code is selected but only state is read; -1 is returned both when no packet
            // row matches and when the query fails.
            cursor = db.rawQuery("SELECT state, version_code FROM download_list_packet_new WHERE game_id=" + gameId + " AND pkg_name=?", new String[]{String.valueOf(pkgName)});
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                state = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return state;
    }

    /**
     * 检验数据库中是否存在某些状态的记录
     *
     * @Param states[] 为int数组,注意参数的有效性
     */
    public boolean hasRecordInStates(int[] states) {
        boolean hasRecord = false;
        // A null array returns false without touching the database or taking the lock.
        if (states != null) {
            synchronized (lock) {
                // Joins the values with commas, so {1, 9} gives " where state in(1,9)".
                StringBuilder whereSql = new StringBuilder(" where state in(");
                for (int i = 0; i < states.length; i++) {
                    whereSql.append(i < states.length - 1 ? states[i] + "," : states[i]);
                }
                whereSql.append(")");

                Cursor cu = null, cuPacket = null;
                try {
                    SQLiteDatabase db = getReadableDatabase();
                    String sql = "SELECT 1 FROM download_list_new2" +
                            whereSql.toString();

                    cu = db.rawQuery(sql, null);
                    // getCount runs the query. The packet table is queried only when the app table
                    // has no row in these states; a match in either table gives true, and a
                    // failure leaves whatever value was reached.
                    hasRecord = cu.getCount() > 0;
                    Logger.debug("has app  sql :" + sql + " , count:" + cu.getCount());
                    if (!hasRecord) {
                        sql = "SELECT 1 FROM download_list_packet_new" +
                                whereSql.toString();

                        cuPacket = db.rawQuery(sql, null);
                        hasRecord = cuPacket.getCount() > 0;
                        Logger.debug("has packet  sql :" + sql + " , count:" + cuPacket.getCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cu != null) {
                        cu.close();
                    }
                    if (cuPacket != null) {
                        cuPacket.close();
                    }
                }
            }
        }
        return hasRecord;
    }

    /**
     * 得到正在下载任务的progress和bytes数据
     */
    public JSONObject getDownloadProgressJson() {
        Cursor cu = null;
        synchronized (lock) {
            JSONObject vg = new JSONObject();
            try {
                SQLiteDatabase db = getReadableDatabase();
                // Reads state-1 rows from both tables. UNION drops rows identical in all four
                // columns before grouping, and each game_id and pkg_name pair then gets its bytes
                // and lengths summed. For example, app row (5, "a", 100, 400) and packet row (5,
                // "a", 50, 200) give progress 150 and fileLength 600 under
                // BusinessUtil.combineIdAndKey(5, "a"), while two identical packet rows would
                // count only once.
                String sql = "select game_id,pkg_name,sum(downloaded_bytes) as total_downloaded_bytes,sum(file_length) as total_len from (select game_id,pkg_name,downloaded_bytes,file_length from download_list_new2 where state = 1 union select game_id,pkg_name,downloaded_bytes,file_length from download_list_packet_new where state = 1) group by game_id,pkg_name";

                cu = db.rawQuery(sql, null);
                // moveToNext on a fresh cursor lands on the first row, so this loop visits every
                // row and stops when none are left.
                while (cu.moveToNext()) {
                    int gameId = cu.getInt(0);
                    String pkgName = cu.getString(1);
                    long progress = cu.getLong(2);
                    long fileLength = cu.getLong(3);
                    JSONObject json = new JSONObject();
                    json.put("progress", progress);
                    json.put("fileLength", fileLength);
                    vg.put(BusinessUtil.combineIdAndKey(gameId, pkgName), json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cu != null) {
                    cu.close();
                }
            }
            // Returned while still holding the lock; on an exception it contains only the entries
            // added before the failure.
            return vg;
        }
    }

    /**
     * 获取下载任务的progress和bytes数据
     */
    public JSONObject getDownloadSummary(int gameId, String pkgName) {
        synchronized (lock) {
            long downloadBytes = 0;
            long downloadLength = 0;
            Cursor cu = null, cu2 = null;
            JSONObject result = new JSONObject();
            try {
                SQLiteDatabase db = getReadableDatabase();
                String sql = "SELECT downloaded_bytes,file_length FROM download_list_new2";
                String whereSql = " WHERE game_id=" + gameId;
                String[] whereArgs = null;
                // A null or blank pkgName filters by game_id alone; otherwise pkg_name is bound,
                // and both queries reuse the same where clause and arguments.
                if (pkgName != null && !"".equals(pkgName.trim())) {
                    whereSql += " and pkg_name=?";
                    whereArgs = new String[]{pkgName};
                }
                sql += whereSql;
                //查询app下载记录总大小
                cu = db.rawQuery(sql, whereArgs);
                // Only the first matching app row is added, while every matching packet row is
                // summed below. For example, app row 300/1000 plus packet rows 50/100 and 20/80
                // give downloadBytes 370 and downloadLength 1180.
                if (cu.moveToFirst() && !cu.isAfterLast()) {
                    downloadBytes += cu.getLong(0);
                    downloadLength += cu.getLong(1);
                }
                //查询packet下载记录总大小
                String sql2 = "SELECT downloaded_bytes,file_length FROM download_list_packet_new";
                sql2 += whereSql;
                cu2 = db.rawQuery(sql2, whereArgs);
                if (cu2.moveToFirst()) {
                    while (!cu2.isAfterLast()) {
                        downloadBytes += cu2.getLong(0);
                        downloadLength += cu2.getLong(1);
                        cu2.moveToNext();
                    }
                }
                // An exception in either query skips these puts, so the object comes back empty
                // rather than with zeros.
                result.put("downloadBytes", downloadBytes);
                result.put("downloadLength", downloadLength);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cu != null) {
                    cu.close();
                }
                if (cu2 != null) {
                    cu2.close();
                }
            }
            return result;
        }
    }
}
