/*
 * Queries SQLite's schema table to check whether a table exists, or whether its CREATE statement
 * contains some text. Both helpers bind the table name as a query parameter. Both print and
 * swallow any exception, close the cursor when one was opened, and return false on failure.
 */
package cn.brivovia.gamemanager.biz.account.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {

    /**
     * True only when sqlite_master counts exactly one table with this name.
     */
    public static boolean tableExists(String tableName, SQLiteDatabase db) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name = ? ", new String[] {
                String.valueOf(tableName)
            });
            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex("c"));
                if (count == 1) {
                    flag = true;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return flag;
    }

    public static boolean tableSqlContains(String tableName, String columnName, SQLiteDatabase db) {
        boolean flag = false;
        // An empty table or column name skips the query and returns false.
        if (StringUtils.isNotEmpty(tableName) && StringUtils.isNotEmpty(columnName)) {

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select sql from Sqlite_master  where type ='table' and name = ? ", new String[] {
                    String.valueOf(tableName)
                });
                while (cursor.moveToNext()) {
                    String sql = cursor.getString(cursor.getColumnIndex("sql"));
                    // This is a plain substring test on the CREATE sql, and a match at index 0
                    // does not count. Any later match counts, even inside another name or type:
                    // for example "id" matches a column named "userid".
                    int count = sql.indexOf(columnName);
                    if (count > 0) {
                        flag = true;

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

        return flag;
    }

}
