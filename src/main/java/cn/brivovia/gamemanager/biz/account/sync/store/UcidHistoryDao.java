/*
 * Stores and reads the login history of accounts in the ucid_history SQLite table, kept in a
 * primary database (selector 0) and a secondary one (any other selector). Records are written
 * through buildValues, which may transform the p2 value. They are read back through selectSql, a
 * left join with ucid_game that skips rows marked 'D' and orders newest first. Reads reverse the
 * p2 transform and may move SessionState.lastLoginAccount to the front of the list. Every database
 * block locks the inherited encryptionKey object, so queries, migrations and counts run one at a
 * time. migratePasswords copies or re-encodes values between the password and p2 columns of older
 * rows.
 */
package cn.brivovia.gamemanager.biz.account.sync.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.brivovia.gamemanager.biz.account.database.DatabaseBase;
import cn.brivovia.gamemanager.biz.account.database.SdkDatabase;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;
import cn.brivovia.gamemanager.biz.account.util.DbUtils;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.AesCipher;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.DecodeException;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.HashUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.SecurityCtrl;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Write helpers choose a database with an int selector. The default variants pass 1 (secondary)
 * and queryAccountsWhere maps 0 to the primary database.
 */
public class UcidHistoryDao extends SdkDatabase {

    private static String[] loginColumns = new String[]{
            "account", "p2", "last_login_time",
            "is_random_password", "game_id", "game_name"};

    /**
     * Raw columns read by queryAccountList, including the unjoined password column and the status
     * column.
     */
    private static String[] fullColumns = new String[]{
            "account", "p2", "password",
            "last_login_time", "is_random_password", "status"};

    /**
     * Builds a qualified, aliased select term, e.g. aliasColumn("account", "account") gives
     * "ucid_history.account account", so cursors can look columns up by their plain name.
     */
    private static String aliasColumn(String col, String alias) {
        return "ucid_history." + col + " " + alias;
    }

    private static String selectColumn(String col) {
        return aliasColumn(col, col);
    }

    private static String tableColumn(String col) {
        return "ucid_history." + col;
    }

    /**
     * The "{where}" placeholder is replaced by an extra " and ..." clause or by nothing, after the
     * status filter. The ucid_game last_login_time is aliased to ucgameidlastlogin, so
     * getColumnIndex("last_login_time") reads the ucid_history value. An account joined to several
     * games yields one row per game, sorted by history login time and then game login time, both
     * descending.
     */
    private String selectSql = "select "
            + selectColumn("account") + "," + selectColumn("p2") + ","
            + selectColumn("last_login_time") + "," + selectColumn("is_random_password") + ","
            + selectColumn("status") + "," + AccountGameDao.columnWithName("game_id") + ","
            + AccountGameDao.columnWithName("game_name") + ","
            + AccountGameDao.columnWithAlias("last_login_time", "ucgameidlastlogin")
            + " from ucid_history left join ucid_game on "
            + AccountGameDao.tableColumn("account") + " = " + tableColumn("account")
            + " where " + tableColumn("status") + " <> 'D' {where}"
            + " order by " + tableColumn("last_login_time")
            + " desc, " + AccountGameDao.tableColumn("last_login_time") + " desc";


    /**
     * Stores the values from the non-encryption branch of buildValues, so for a random-password
     * record p2 holds the transformed value.
     */
    public boolean insertAccount(UserRecord userRecord, int selectDb) {
        return insert(buildPlainValues(userRecord), "ucid_history", selectDb);
    }


    public boolean insertAccountDefault(UserRecord userRecord) {
        return insertAccount(userRecord, 1);
    }


    /**
     * Stores phone and email as given into p2 and password, with no transformation.
     */
    public boolean insertEncryptedAccount(UserRecord userRecord, int selectDb) {
        return insert(buildEncryptedValues(userRecord), "ucid_history", selectDb);
    }


    /**
     * Tries an update with status "U" first; only if no row matched the account does it switch to
     * status "A" and insert, both on database 1. Example: a new account updates 0 rows and is
     * inserted as "A".
     */
    public boolean upsertAccount(UserRecord userRecord) {
        boolean success;

        // 先更新记录，没有更新到记录时再插入
        userRecord.setStatus("U");
        if (updateAccountDefault(userRecord) > 0) {
            success = true;
        } else {
            userRecord.setStatus("A");
            success = insertAccountDefault(userRecord);
        }

        return success;
    }

    /**
     * Matches the row by the escaped nickname in the account column. An empty or null nickname
     * returns 0 without touching the database.
     */
    public int updateEncryptedAccount(UserRecord userRecord, int selectDb) {
        int count = 0;
        String nickname = userRecord.getNickname();

        if (nickname != null && nickname.length() != 0) {
            count = update(buildEncryptedValues(userRecord), "account='" + DatabaseBase.escape(userRecord.getNickname()) + "'", "ucid_history", selectDb);
        }
        return count;
    }

    /**
     * Same matching as updateEncryptedAccount, but the values come from the transforming branch of
     * buildValues.
     */
    public int updatePlainAccount(UserRecord userRecord, int selectDb) {
        int count = 0;
        String nickname = userRecord.getNickname();

        if (nickname != null && nickname.length() != 0) {
            count = update(buildPlainValues(userRecord), "account='" + DatabaseBase.escape(userRecord.getNickname()) + "'", "ucid_history", selectDb);
        }
        return count;
    }

    public int updateAccountDefault(UserRecord userRecord) {
        return updatePlainAccount(userRecord, 1);
    }


    /**
     * Binds the name to the "?" in the extra clause and reads database 1. Because a name is
     * passed, no placeholder record is added, but the call still clears
     * SessionState.lastLoginAccount. Returns the first joined row or null.
     */
    public UserRecord findAccountByName(String account) {
        ArrayList<UserRecord> recs = queryAccountsWhere(loginColumns, " and " + tableColumn("account") + "=?", null, 1, account);
        return recs.size() > 0 ? recs.get(0) : null;
    }


    /**
     * 假删除
     */
    public int markAccountDeleted(UserRecord userRecord) {
        // Does not remove the row: status "D" hides it from selectSql reads, and the login time is
        // reset to now. A null or empty nickname returns 0.
        int count = 0;
        if (userRecord.getNickname() != null && userRecord.getNickname().length() != 0) {
            String where = "account='" + DatabaseBase.escape(userRecord.getNickname()) + "'";
            ContentValues values = new ContentValues();
            values.put("status", "D");
            values.put("last_login_time", System.currentTimeMillis());
            count = update(values, where, "ucid_history");
        }
        return count;
    }


    /**
     * The order argument is passed along, but rows come back in selectSql order, possibly with the
     * last-login account moved first.
     */
    public ArrayList<UserRecord> listAccounts(int selectDb) {
        return queryAccounts(loginColumns, "last_login_time DESC", selectDb);
    }

    public ArrayList<UserRecord> listAllAccounts() {
        return listAccounts(1);
    }


    /**
     * 查询帐号列表
     *
     * @param selectDb 指定从哪个库中查询数据
     * @return 帐号列表
     */
    public ArrayList<UserRecord> queryAccountList(final int selectDb) {
        // Unlike selectSql reads, this reads every row, including those marked 'D', with no join
        // and no ordering. It maps password to email and p2 to phone unchanged. An exception is
        // printed and the rows read so far are returned.
        Cursor cursor = null;
        ArrayList<UserRecord> recs = new ArrayList<UserRecord>();
        synchronized (encryptionKey) {
            try {
                // Database 0 is the internal one; any other value opens the SD card one.
                SQLiteDatabase db = selectDb == 0 ? getPrimaryDatabase() : getSecondaryDatabase();
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("ucid_history");
                cursor = builder.query(db, fullColumns, null, null, null, null, null);
                UserRecord rec;
                while (cursor.moveToNext()) {
                    rec = new UserRecord();
                    // 设置帐号名
                    rec.setNickname(cursor.getString(cursor.getColumnIndex("account")));
                    rec.setPhone(cursor.getString(cursor.getColumnIndex("p2")));
                    rec.setEmail(cursor.getString(cursor.getColumnIndex("password")));
                    rec.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                    rec.setLoggedIn(cursor.getInt(cursor.getColumnIndex("is_random_password")) == 1);
                    rec.setStatus(cursor.getString(cursor.getColumnIndex("status")));

                    recs.add(rec);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return recs;
    }


    /**
     * Builds the column values for a write. With encryption=true, phone and email go into p2 and
     * password as they are. Otherwise a random-password phone is passed through
     * HashUtils.encodeMsg and then AesCipher.crypt, which queryAccountsWhere undoes in reverse
     * order.
     */
    private ContentValues buildValues(UserRecord userRecord, boolean encryption) {
        ContentValues value = new ContentValues();
        String phoneNum;
        if (StringUtils.isNotEmpty(userRecord.getNickname()))
            value.put("account", userRecord.getNickname());

        phoneNum = userRecord.getPhone();
        if (StringUtils.isNotEmpty(phoneNum)) {
            if (encryption) {
                value.put("password", userRecord.getEmail());
                value.put("p2", phoneNum);
            } else if (!phoneNum.equals("noPwd")) {
                if (userRecord.isLoggedIn()) {
                    byte[] result = HashUtils.encodeMsg(phoneNum);
                    String encryptMsg = AesCipher.crypt(result);
                    value.put("p2", encryptMsg);
                } else {
                    value.put("p2", phoneNum);
                }
            }
        } else {
            // An empty phone explicitly blanks p2.
            value.put("p2", "");
        }
        // Zero or negative times are stored as 0, so such rows sort last in the descending order.
        if (userRecord.getLastLoginTime() > 0)
            value.put("last_login_time", userRecord.getLastLoginTime());
        else
            value.put("last_login_time", 0);
        // The record's logged-in flag is stored as is_random_password, 1 or 0, and it decides
        // whether p2 is transformed.
        value.put("is_random_password", userRecord.isLoggedIn() ? 1 : 0);
        value.put("status", userRecord.getStatus());

        return value;
    }

    private ContentValues buildPlainValues(UserRecord userRecord) {
        return buildValues(userRecord, false);
    }

    private ContentValues buildEncryptedValues(UserRecord userRecord) {
        return buildValues(userRecord, true);
    }

    /**
     * The first entry may be a placeholder for SessionState.lastLoginAccount rather than the
     * newest row. The call also clears that field.
     */
    public UserRecord getLatestAccount() {
        ArrayList<UserRecord> accounts = listAllAccounts();
        return (accounts != null && accounts.size() > 0) ? accounts.get(0) : null;
    }

    /**
     * Returns 0 when no account exists. Note that a placeholder entry carries the current time.
     */
    public long getLatestLoginTime() {
        UserRecord userRecord = getLatestAccount();
        return userRecord != null ? userRecord.getLastLoginTime() : 0;
    }

    private ArrayList<UserRecord> queryAccounts(String[] columns, String orderByColumn, int selectDb) {
        return queryAccountsWhere(columns, null, orderByColumn, selectDb, "");
    }

    /**
     * Runs selectSql on the chosen database and maps each row to a UserRecord. It puts the
     * SessionState.lastLoginAccount record first, then clears that field. Exceptions are printed
     * and the list built so far is returned.
     */
    private ArrayList<UserRecord> queryAccountsWhere(String[] columns, String where, String orderByColumn, int selectDb, String account) {
        Cursor cursor = null;
        int existCurrentAccount = 0;
        ArrayList<UserRecord> recs = new ArrayList<UserRecord>();
        synchronized (encryptionKey) {
            try {
                SQLiteDatabase db = selectDb == 0 ? getPrimaryDatabase() : getSecondaryDatabase();
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("ucid_history");
                String sql = selectSql;
                if (where != null) {
                    // The account is bound only when a where clause is given; String.valueOf turns
                    // a null account into the text "null".
                    cursor = db.rawQuery(sql.replace("{where}", where), new String[]{String.valueOf(account)});
                } else {
                    cursor = db.rawQuery(sql.replace("{where}", ""), null);
                }

                String encry_password;
                String curUCID;
                UserRecord rec;
                String gameName;
                while (cursor.moveToNext()) {
                    rec = new UserRecord();
                    // 设置帐号名
                    curUCID = cursor.getString(cursor.getColumnIndex("account"));
                    rec.setNickname(curUCID);
                    boolean isRandomPassword = cursor.getInt(cursor.getColumnIndex("is_random_password")) == 1;
                    rec.setLoggedIn(isRandomPassword);
                    encry_password = cursor.getString(cursor.getColumnIndex("p2"));
                    rec.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    // p2 decoding: if HashUtils.isUsable accepts the value and the row is
                    // random-password, the value goes through AesCipher.crypt and then
                    // HashUtils.decodeMsg. The result is kept as avatarUrl, and its
                    // SecurityCtrl.encode(1, …) form is kept as phone. A usable value on a
                    // non-random row gives an empty phone, and an unusable value is kept verbatim.
                    if (StringUtils.isNotEmpty(encry_password)) {
                        if (HashUtils.isUsable(encry_password)) {
                            if (isRandomPassword) {
                                try {
                                    byte[] encry_phone = AesCipher.crypt(encry_password);
                                    String phone = HashUtils.decodeMsg(encry_phone);
                                    rec.setAvatarUrl(phone);
                                    rec.setPhone(SecurityCtrl.encode(1, phone));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rec.setPhone("");
                                }
                            } else {
                                rec.setPhone("");
                            }
                        } else {
                            rec.setPhone(encry_password);
                        }
                    } else {
                        // 这里可能返回空， 针对这种情况，空串进行处理，也要加入帐号列表中
                        rec.setPhone("");
                    }
                    // 设置最后登录时间
                    rec.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
                    //设置游戏id
                    rec.setUpdateFreq(cursor.getInt(cursor.getColumnIndex("game_id")));
                    //设置游戏名
                    gameName = cursor.getString(cursor.getColumnIndex("game_name"));
                    if (gameName == null) {
                        gameName = "";
                    }
                    rec.setRemark(gameName);

                    // 将帐号添加到集合
                    if (!recs.contains(rec)) {
                        if (SessionState.lastLoginAccount != null && SessionState.lastLoginAccount.length() > 0 && curUCID.equals(SessionState.lastLoginAccount)) {
                            recs.add(0, rec);
                            existCurrentAccount = 1;
                        } else {
                            recs.add(rec);
                        }
                    }
                }

                // Only when no account filter is given and the remembered account was not found,
                // it prepends a record with just that nickname and the current time.
                if (StringUtils.isNotEmpty(SessionState.lastLoginAccount)
                        && existCurrentAccount == 0
                        && StringUtils.isEmpty(account)) {
                    rec = new UserRecord();
                    rec.setNickname(SessionState.lastLoginAccount);
                    rec.setLastLoginTime(System.currentTimeMillis());
                    recs.add(0, rec);
                }

                // Every query through here clears SessionState.lastLoginAccount, so the current
                // account is moved to the front only by the first query after it is set; later
                // calls return plain last-login order.
                SessionState.lastLoginAccount = "";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return recs;
    }

    public void clearUcidHistory() {
        clearTable("ucid_history", 0);
    }


    /**
     * 在默认库及存在时的第二个库中迁移密码字段
     */
    public void migratePasswords() {
        // Always migrates database 0, and migrates database 1 only when isSecondaryAvailable
        // reports it.
        migratePasswords(0);
        if (isSecondaryAvailable()) {
            migratePasswords(1);
        }
    }


    /**
     * 在指定库中迁移password与p2字段
     */
    private void migratePasswords(final int selectDb) {
        synchronized (encryptionKey) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                if (selectDb == 0) {
                    db = getPrimaryDatabase();
                } else {
                    db = getSecondaryDatabase();
                }

                // Older tables without a p2 column are logged and left alone.
                boolean isContainP2Column = DbUtils.tableSqlContains("ucid_history", "p2", db);

                if (!isContainP2Column) {
                    AccountLog.error("UcidHistoryDao", "migratePassword", "执行迁移密码时，数据库表不存在p2字段");
                    return;
                }

                // Selects only rows needing work: either a random-password row with p2 set and
                // password empty, or a row with password set and p2 empty, whatever its flag.
                String querySql = "select account, password, is_random_password, p2 from ucid_history where (( password is null or password = '' ) and is_random_password = 1 and p2 <> '' and p2 is not null )" +
                        " or (( p2 is null or p2 = '' ) and password <> '' and password is not null)";
                cursor = db.rawQuery(querySql, null);
                if (null == cursor) {
                    return;
                }
                String account, p1, p2;
                int isLogin;
                while (cursor.moveToNext()) {
                    account = cursor.getString(cursor.getColumnIndex("account"));
                    p1 = cursor.getString(cursor.getColumnIndex("password"));
                    isLogin = cursor.getInt(cursor.getColumnIndex("is_random_password"));
                    p2 = cursor.getString(cursor.getColumnIndex("p2"));
                    // Any exception thrown here ends the loop, so the remaining rows stay
                    // unmigrated until a later run.
                    migrateAccountPassword(db, account, p1, isLogin, p2);
                }
            } catch (Exception e) {
                AccountLog.error("UcidHistoryDao", "migratePassword", "迁移密码出错 " + e.getMessage());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * 根据p2与password字段的状态，在两者之间迁移密码
     */
    private void migrateAccountPassword(SQLiteDatabase db, String account, String p1, int isLogin, String p2) throws DecodeException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String sql;
        // If p2 is empty: for a random-password row the password value is copied into p2 as is.
        // For a non-random row, a value accepted by HashUtils.isUsable is decoded
        // (AesCipher.crypt, then decodeMsg) and stored in p2 as SecurityCtrl.encode(1, …). A flag
        // other than 0 or 1 is only logged.
        if (StringUtils.isEmpty(p2)) {
            if (isLogin == 1) {
                // 账号密码为随机密码
                if (StringUtils.isNotEmpty(p1)) {
                    sql = "update ucid_history set p2 = password where account = ?";
                    db.execSQL(sql, new String[]{account});
                    AccountLog.debug("UcidHistoryDao", "updatePassword", "p2 is Empty, isRandomPassword is true, copy password to p2, account is " + account);
                }

            } else if (isLogin == 0) {
                if (StringUtils.isNotEmpty(p1)) {
                    if (HashUtils.isUsable(p1)) {
                        sql = "update ucid_history set p2 = ?  where  account = ?";
                        String result = HashUtils.decodeMsg(AesCipher.crypt(p1));
                        String p3 = SecurityCtrl.encode(1, result);
                        db.execSQL(sql, new String[]{p3, account});
                        AccountLog.debug("UcidHistoryDao", "updatePassword", "p2 is Empty, isRandomPassword is false, encrypt password to p2, account is " + account);
                    } else {
                        AccountLog.error("UcidHistoryDao", "updatePassword", "password字段存储的数据不是采用M9加密");
                    }
                }
            } else {
                AccountLog.error("UcidHistoryDao", "updatePassword", "数据库中存储的是否随机密码字段可能被修改，数据库中实际存储的字段为" + isLogin);
            }
        } else {
            // If p2 is set, it is copied into an empty password column only when
            // HashUtils.isUsable accepts it.
            if (StringUtils.isEmpty(p1) && HashUtils.isUsable(p2)) {
                sql = "update ucid_history set password = p2 where account = ?";
                db.execSQL(sql, new String[]{account});
                AccountLog.debug("UcidHistoryDao", "updatePassword", "p2 is not  Empty, isRandomPassword is true, p2 to password, account is " + account);
            }
        }
    }


    /**
     * 查询ucid_history的表记录数量
     *
     * @return 返回表的总记录条数，产生异常是返回0
     */
    public int getAccountCount() {
        Cursor cursor = null;

        synchronized (encryptionKey) {
            try {
                // Counts rows in the secondary database only, including rows marked 'D'. It
                // returns 0 for an empty cursor or on any exception.
                SQLiteDatabase db = getSecondaryDatabase();
                cursor = db.rawQuery("select count(*) from ucid_history", null);
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AccountLog.error("UcidHistoryDao", "getUcidRecordCount", "获取ucid_history表记录条数出错" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return 0;
        }
    }
}
