/*
 * Reads and writes rows of the ucid_game table, each holding an account, a game id, a game name
 * and a last-login time. The current session from SessionState is saved as an upsert: an update
 * keyed by account and a fixed game id, then an insert if no row changed. LoginInfo objects are
 * written and read through one column mapping: status carries game_id, token carries game_name and
 * expireTime carries last_login_time. toContentValues and queryAccounts must therefore stay in
 * step. The int flag is passed to the base class, and in queryAccounts it picks the primary or the
 * secondary database.
 */
package cn.brivovia.gamemanager.biz.account.sync.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.brivovia.gamemanager.biz.account.database.SdkDatabase;
import cn.brivovia.gamemanager.biz.account.core.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

import java.util.ArrayList;

/**
 * 账号游戏登录表 ucid_game 的读写
 */
public class AccountGameDao extends SdkDatabase {
    /**
     * This only sets the projection; queryAccounts looks each column up by name, so the order here
     * does not matter.
     */
    private static String[] COLUMNS = new String[] {
            "account", "game_id", "game_name", "last_login_time"
    };

    /**
     * Builds a qualified select term: columnWithAlias("account", "a") gives "ucid_game.account a",
     * and columnWithName("game_id") gives "ucid_game.game_id game_id".
     */
    public static String columnWithAlias(String column, String alias) {
        return "ucid_game." + column + " " + alias;
    }

    public static String columnWithName(String column) {
        return columnWithAlias(column, column);
    }

    public static String tableColumn(String column) {
        return "ucid_game." + column;
    }

    /**
     * 保存当前登录信息：已存在则更新，否则插入
     * 
     * @return 是否更新或插入成功
     */
    public boolean saveCurrentLogin() {
        // This is null when the session fails isLoginInfoValid; then nothing is written and false
        // is returned.
        ContentValues values = buildCurrentValues();
        if (values != null) {
            // The game_id literal must be the same one buildCurrentValues stores, or the update
            // never finds the row and each save inserts another.
            String where = "account=" + DatabaseUtils.sqlEscapeString(String.valueOf(SessionState.userName))
                    + " and game_id='－9'";
            int rows = update(values, where, "ucid_game");
            // Zero rows updated means this account has no such row yet, so the values are inserted
            // instead.
            if (rows == 0) {
                return insert(values, "ucid_game");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 新增账号记录
     * 
     * @param loginInfo loginInfo
     * @return 是否更新或插入成功
     */
    public boolean insertAccount(LoginInfo loginInfo, int flag) {
        ContentValues values = toContentValues(loginInfo);
        return insert(values, "ucid_game", flag);
    }

    /**
     * 按账号与游戏ID更新记录，账号为空时不更新
     * 
     * @param loginInfo loginInfo
     * @return 更新的行数
     */
    public int updateAccount(LoginInfo loginInfo, int flag) {
        int rows = 0;
        String username = loginInfo.getAccount();
        int gameId = loginInfo.getStatus();
        // A null or empty account returns 0 without touching the database.
        if (username != null && username.length() != 0) {
            ContentValues values = toContentValues(loginInfo);
            // The row is found by account and by the status value, which is the same field
            // toContentValues writes into game_id.
            String where = "account=" + DatabaseUtils.sqlEscapeString(username) + " and game_id="
                    + gameId;
            rows = update(values, where, "ucid_game", flag);
        }
        return rows;
    }

    public ArrayList queryAccounts(int flag) {
        ArrayList results = new ArrayList();
        // This serializes the read with any other code that locks the inherited encryptionKey.
        synchronized (encryptionKey) {
            Cursor cursor = null;
            try {
                // flag 0 reads the primary database; any other value reads the secondary one.
                SQLiteDatabase db = flag == 0 ? getPrimaryDatabase()
                        : getSecondaryDatabase();
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("ucid_game");
                cursor = builder.query(db, COLUMNS, null, null, null, null, null);// 查找数据库
                while (cursor.moveToNext()) {
                    LoginInfo info = new LoginInfo();
                    // This is the inverse of toContentValues: game_id goes back into status,
                    // game_name into token, and last_login_time into expireTime.
                    info.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    info.setStatus(cursor.getInt(cursor.getColumnIndex("game_id")));
                    info.setToken(cursor.getString(cursor.getColumnIndex("game_name")));
                    info.setExpireTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                    results.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return results;
    }

    /**
     * 验证SessionState中的账号信息是否合法
     */
    private boolean isLoginInfoValid() {
        // userName, sid and platformName must all be non-empty before the session is saved.
        if (StringUtils.isEmpty(SessionState.userName)
                || SessionState.sid.length() == 0
                || SessionState.platformName == null
                || SessionState.platformName.length() == 0) {
            return false;
        }
        return true;
    }

    private ContentValues buildCurrentValues() {
        ContentValues values = null;
        if (isLoginInfoValid()) {
            values = new ContentValues();
            values.put("account", SessionState.userName);
            values.put("game_id", "－9");
            values.put("game_name", SessionState.platformName);
            // The time is stamped at save time in milliseconds, not taken from the session.
            values.put("last_login_time", System.currentTimeMillis());
        }
        return values;
    }

    private ContentValues toContentValues(LoginInfo loginInfo) {
        ContentValues cv = null;
        // A null LoginInfo yields null values, which are passed on as they are to insert or
        // update.
        if (loginInfo != null) {
            cv = new ContentValues();
            cv.put("account", loginInfo.getAccount());
            cv.put("game_id", loginInfo.getStatus());
            cv.put("game_name", loginInfo.getToken());
            cv.put("last_login_time", loginInfo.getExpireTime());
        }
        return cv;
    }

    public void clearAll() {
        // This always passes flag 0 to the base clearTable.
        clearTable("ucid_game", 0);
    }
}
