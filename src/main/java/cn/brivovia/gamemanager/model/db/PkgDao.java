/*
 * Records known package names in the pkgs table and answers whether a name is present. The lookup
 * and both save methods are synchronized on the DAO instance. As a result, a batch save cannot
 * interleave with a lookup or a single save made through the same object.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.DbHelperFactory;
import cn.brivovia.gamemanager.model.db.dao.PackageDao;

import org.json.JSONArray;

/**
 * 包名表（pkgs）的数据库操作
 */
public class PkgDao extends BaseDao implements PackageDao {

    private PkgDao() {
        super(DbHelperFactory.getInstance(BrivoViaClientApplication.instance()));
    }

    /**
     * Inlines the name after passing it through JsonUtils.escapeSql and returns true as soon as
     * any row exists; a query error yields false, the same as an unknown name.
     */
    public synchronized boolean hasPkg(String pkgName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            StringBuilder sql = new StringBuilder(128);
            sql.append("SELECT 1 FROM pkgs WHERE pkg_name='");
            sql.append(JsonUtils.escapeSql(pkgName));
            sql.append("'");

            cursor = db.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                return true;
            }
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
     * Delegates to hasPkg for callers that use the PackageDao type.
     */
    public boolean hasPackage(String pkgName) {
        return hasPkg(pkgName);
    }

    /**
     * 批量保存包名，取每一项的 packageName
     */
    public synchronized boolean savePkgs(JSONArray array) {
        SQLiteDatabase db = null;
        boolean transactionStarted = false;
        SQLiteStatement stmt = null;
        try {
            db = getWritableDatabase();
            // All inserts share one transaction. If any item lacks a packageName string or an
            // insert fails, setTransactionSuccessful is never reached and endTransaction rolls the
            // whole batch back.
            db.beginTransaction();
            transactionStarted = true;
            // One compiled statement is rebound and run for each element; an empty array commits
            // nothing and still returns true.
            stmt = db.compileStatement("INSERT OR REPLACE INTO pkgs (pkg_name) VALUES (?)");
            for (int i = 0; i < array.length(); i++) {
                String pkgName = array.getJSONObject(i).getString("packageName");
                stmt.bindString(1, pkgName);
                stmt.executeInsert();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            // endTransaction runs only when beginTransaction succeeded, and this finally block
            // still runs after the early return of false.
            if (transactionStarted) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * 保存一个包名
     *
     * @param pkgName 包名
     */
    public synchronized boolean savePkg(String pkgName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT OR REPLACE INTO pkgs (pkg_name) VALUES ")
                    .append("(?)");
            db.execSQL(sb.toString(), new Object[]{pkgName});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
