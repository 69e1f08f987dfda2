/*
 * Caches one open SQLiteDatabase per file path in two static maps, one for read-only handles and
 * one for read-write handles, so repeated opens of the same path return the same object. Both open
 * methods and closeAll are synchronized on the class, so they take turns on the shared maps. When
 * an open throws, the path is passed to DatabaseFileUtils.deleteDatabaseFile and opened again with
 * CREATE_IF_NECESSARY. closeAll closes every cached handle and empties both maps, so the next open
 * of any path creates a fresh handle.
 */
package cn.brivovia.gamemanager.biz.account.database;

import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.biz.account.util.DatabaseFileUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 数据库，包括可读可写和只读
 */
public class DatabaseConnections {
    /** 只读的所有数据库集合 */
    private static final HashMap readOnlyDbs = new HashMap(2);
    /** 可读可写所有数据库集合 */
    private static final HashMap readWriteDbs = new HashMap(2);

    /**
     * 获取只读的数据库
     * 
     * @param dbFilePath
     *            数据库绝对路径
     * @return SQLiteDatabase
     */
    public static synchronized SQLiteDatabase openReadOnly(String dbFilePath) {
        SQLiteDatabase db = null;
        // A path seen before returns its cached handle without touching the file again.
        if (readOnlyDbs.containsKey(dbFilePath)) {
            db = (SQLiteDatabase) readOnlyDbs.get(dbFilePath);
        } else {

            try {
                db = SQLiteDatabase.openDatabase(dbFilePath, null,
                        SQLiteDatabase.OPEN_READONLY
                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.CREATE_IF_NECESSARY);
                readOnlyDbs.put(dbFilePath, db);
            } catch (Exception ex) {
                // Recovery for a file that fails to open: after
                // DatabaseFileUtils.deleteDatabaseFile, the second open may create a new file. If
                // that open also throws, the exception leaves the method and nothing is cached for
                // the path.
                DatabaseFileUtils.deleteDatabaseFile(dbFilePath);
                db = SQLiteDatabase.openDatabase(dbFilePath, null,
                        SQLiteDatabase.OPEN_READONLY
                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.CREATE_IF_NECESSARY);
                readOnlyDbs.put(dbFilePath, db);
            }
        }
        return db;
    }

    /**
     * 获取可读可写的数据库
     * 
     * @param dbFilePath
     *            数据库绝对路径
     * @return SQLiteDatabase
     */
    public static synchronized SQLiteDatabase openReadWrite(String dbFilePath) {
        SQLiteDatabase db = null;
        if (readWriteDbs.containsKey(dbFilePath)) {
            db = (SQLiteDatabase) readWriteDbs.get(dbFilePath);
        } else {
            try {
                db = SQLiteDatabase.openDatabase(dbFilePath, null,
                        SQLiteDatabase.OPEN_READWRITE
                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.CREATE_IF_NECESSARY);
                readWriteDbs.put(dbFilePath, db);
            } catch (Exception ex) {
                DatabaseFileUtils.deleteDatabaseFile(dbFilePath);
                db = SQLiteDatabase.openDatabase(dbFilePath, null,
                        SQLiteDatabase.OPEN_READWRITE
                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                | SQLiteDatabase.CREATE_IF_NECESSARY);
                readWriteDbs.put(dbFilePath, db);
            }
        }
        return db;
    }

    /**
     * 关闭所有数据库，包括可读可写和只读
     */
    public static synchronized void closeAll() {
        closeMap(readOnlyDbs);
        closeMap(readWriteDbs);
    }

    /**
     * 关闭集合中的数据库对象
     * 
     * @param map
     */
    private static void closeMap(HashMap map) {
        if (map != null) {
            try {
                Iterator iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    // Values are fetched through the key set, and null values are skipped.
                    SQLiteDatabase instance = (SQLiteDatabase) map.get(iterator
                            .next());
                    if (instance != null) {
                        instance.close();
                    }
                }
                // Clearing after closing stops later opens from returning handles that are already
                // closed.
                map.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
