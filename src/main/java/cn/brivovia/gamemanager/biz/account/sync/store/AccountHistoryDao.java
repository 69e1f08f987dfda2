/*
 * Reads and writes account_history in the two SdkDatabase databases, which are selected by a
 * category number. Normal reads run the selectSql template: it left-joins ucid_game for game id
 * and name, hides rows with status D, and orders by newest login. queryAccounts then drops
 * repeated records and moves the saved last-ticket account to the front. Deletion only sets status
 * D, and listAllAccounts reads every raw row, deleted ones included, which AccountSyncJob uses.
 */
package cn.brivovia.gamemanager.biz.account.sync.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.brivovia.gamemanager.biz.account.database.SdkDatabase;
import cn.brivovia.gamemanager.biz.account.database.DatabaseBase;
import cn.brivovia.gamemanager.biz.account.core.model.AccountRecord;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

import java.util.ArrayList;

public class AccountHistoryDao extends SdkDatabase {

    private static String[] columns = {
        "account",
        "ticket",
        "category",
        "last_login_time",
        "game_id",
        "game_name"
    };

    /**
     * Used by listAllAccounts; it adds status and category but leaves out the game columns.
     */
    private static String[] statusColumns = {
        "account",
        "ticket",
        "category",
        "last_login_time",
        "status"
    };

    /**
     * queryAccounts replaces {where} with either an empty string or " and
     * account_history.account=?", appending that filter after the status test. account_history
     * columns are aliased to their own names so getColumnIndex finds them. The joined table's
     * last_login_time gets a different alias so it does not clash.
     */
    private String selectSql = "select " + selectColumn("account") + ","
            + selectColumn("ticket") + ","
            + selectColumn("category") + ","
            + selectColumn("last_login_time") + ","
            + selectColumn("status") + ","
            + AccountGameDao.columnWithName("game_id") + ","
            + AccountGameDao.columnWithName("game_name") + ","
            + AccountGameDao.columnWithAlias("last_login_time", "ucgameidlastlogin") + " "
            + "from account_history "
            + "left join ucid_game on "
            + AccountGameDao.tableColumn("account")
            + " = "
            + tableColumn("account")
            + " where "
            + tableColumn("status")
            + " <> 'D' {where} order by "
            + tableColumn("last_login_time") + " desc, "
            + AccountGameDao.tableColumn("last_login_time") + " desc";
    
    /**
     * For example, selectColumn("ticket") yields "account_history.ticket ticket".
     */
    private static String aliasColumn(String column, String alias) {
        return "account_history." + column + " " + alias;
    }
    
    private static String selectColumn(String column) {
        return aliasColumn(column, column);
    }

    private static String tableColumn(String column) {
        return "account_history." + column;
    }

    public boolean saveAccount(AccountRecord user, int category) {
        return insert(
                user.toContentValues(),
                "account_history",
                category);
    }

    /**
     * Uses category 1, the same category listRecentAccounts reads.
     */
    public boolean saveAccount(AccountRecord user) {
        return saveAccount(
                user,
                1);
    }

    /**
     * Marks the record U and tries an update first. Only when no row for that account changes does
     * it mark the record A and insert it with category 1. The passed record keeps whichever status
     * was set last.
     */
    public boolean upsertAccount(AccountRecord user) {
        boolean successful;
        user.setStatus("U");
        successful = (updateAccount(user) > 0);
        if (!successful) {
            user.setStatus("A");
            successful = saveAccount(user);
        }
        return successful;
    }

    /**
     * Soft delete: the row stays but gets status D and the current time. That hides it from every
     * selectSql query while listAllAccounts still returns it to AccountSyncJob. A null or empty
     * account changes nothing and returns 0.
     */
    public int markDeleted(AccountRecord user) {
        int updateCount = 0;
        if (
                (user.getAccount() != null) &&
                (user.getAccount().length() != 0)) {

            String where = "account='"
                    + DatabaseBase.escape(user.getAccount()) + "'";

            ContentValues u = new ContentValues();
            u.put("status", "D");
            u.put("last_login_time", System.currentTimeMillis());

            updateCount = update(
                    u,
                    where,
                    "account_history");
        }
        return updateCount;
    }

    public void clearHistory() {
        clearTable("account_history", 0);
    }

    /**
     * A null or empty account returns 0 without touching the table. Otherwise the result is the
     * row count the update reports.
     */
    public int updateAccount(AccountRecord user, int category) {
        String account = user.getAccount();
        int i = 0;
        if (account != null && account.length() != 0) {
            String where = "account='"
                    + DatabaseBase.escape(user.getAccount()) + "'";
            i = update(
                    user.toContentValues(),
                    where,
                    "account_history", category);
        }
        return i;
    }

    public int updateAccount(AccountRecord user) {
        return updateAccount(user, 1);
    }

    public AccountRecord findByAccount(String account) {
        // The account becomes the single bound argument. A non-empty argument also keeps
        // queryAccounts from adding the last-ticket placeholder, so null means no visible row.
        String selection = " and " + tableColumn("account") + "=?";
        ArrayList result = queryAccounts(
                columns,
                selection,
                null,
                1,
                account);
        if (result == null || result.size() <= 0) {
            return null;
        }
        return (AccountRecord)result.get(0);
    }

    /**
     * Returns "" rather than null when the account is missing, deleted or has no ticket.
     */
    public String getTicketByAccount(String account) {
        String ticket = "";
        AccountRecord history = findByAccount(account);
        if (history != null) {
            ticket = history.getTicket();
        }
        return ticket != null ? ticket : "";
    }

    /**
     * Example: rows a (time 200) and b (time 100), with b saved as the last-ticket account, give
     * [b, a]. So b is returned and getLatestLoginTime gives 100. With no rows but a saved account,
     * the placeholder stamped with the current time is returned.
     */
    public AccountRecord getLatestAccount() {
        ArrayList result = listRecentAccounts();
        if (result == null || result.size() <= 0) {
            return null;
        }
        return (AccountRecord)result.get(0);
    }

    public long getLatestLoginTime() {
        AccountRecord t = getLatestAccount();
        return t != null ? t.getLastLoginTime() : 0;
    }

    public ArrayList listAccounts(int category) {
        return queryAccounts(
                columns,
                "last_login_time DESC",
                category);
    }

    public ArrayList listRecentAccounts() {
        return listAccounts(1);
    }

    private ArrayList queryAccounts(
            String[] projection,
            String sortOrder,
            int category) {
        return queryAccounts(
                projection,
                null,
                sortOrder,
                category,
                "");
    }

    private ArrayList queryAccounts(
            String[] projection,
            String selection,
            String sortOrder,
            int category,
            String selArgs) {
        String lastTicketAccount = SdkPreference.getLastLoginTicketAccount();
        ArrayList results = new ArrayList();
        Cursor c = null;
        boolean hasLastRecord = false;
        // Locks the same encryptionKey object that listAllAccounts locks. Category 0 reads the
        // primary database, and any other value reads the secondary one.
        synchronized (encryptionKey) {
            try {
                SQLiteDatabase db = null;
                if (category == 0) {
                    db = getPrimaryDatabase();
                } else {
                    db = getSecondaryDatabase();
                }
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("account_history");

                String where = selectSql;
                if (selection != null) {
                    c = db.rawQuery(where.replace("{where}", selection), new String[] {String.valueOf(selArgs)});
                } else {
                    c = db.rawQuery(where.replace("{where}", ""), null);
                }

                while (c.moveToNext()) {
                    AccountRecord h = new AccountRecord();
                    String account = c.getString(c
                            .getColumnIndex("account"));
                    h.setAccount(account);
                    h.setLastLoginTime(c.getLong(c
                            .getColumnIndex("last_login_time")));
                    h.setSource(c.getInt(c
                            .getColumnIndex("game_id")));
                    String extra = c.getString(c
                            .getColumnIndex("game_name"));
                    if (extra == null) {
                        extra = "";
                    }
                    h.setExtra(extra);
                    h.setStatus(c.getString(c
                            .getColumnIndex("status")));
                    h.setTicket(c.getString(c
                            .getColumnIndex("ticket")));
                    
                    // The left join returns one row per matching ucid_game row, so an account can
                    // appear several times. A record already in the list by AccountRecord.equals
                    // is skipped.
                    if (!results.contains(h)) {
                        // the last logged-in account goes first
                        if ((
                                StringUtils.isNotEmpty(lastTicketAccount))) {
                            if (StringUtils.isEqual(lastTicketAccount, 
                                    account)) {
                                results.add(0, h);
                                hasLastRecord = true;
                                continue;
                            }
                        }
                        results.add(h);
                    }
                }
                if (StringUtils.isNotEmpty(lastTicketAccount)) {
                    // Applies when the saved last-ticket account had no visible row and this is a
                    // listing (selArgs "") rather than a lookup. A record holding only that
                    // account and the current time is then put first.
                    if (!hasLastRecord && StringUtils.isEmpty(selArgs)) {
                        AccountRecord h = new AccountRecord();
                        h.setAccount(lastTicketAccount);
                        h.setLastLoginTime(System.currentTimeMillis());
                        results.add(0, h);
                    }
                }
            } catch (Exception e) {
                // Errors are only printed; the caller gets whatever records were collected before
                // the failure, possibly an empty list.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return results;
    }

    /**
     * Reads five columns straight from the table with no filter or ordering. Soft-deleted rows are
     * therefore included, and no ucid_game data or last-ticket reordering is applied. On error it
     * returns the rows read so far.
     */
    public ArrayList listAllAccounts(int category) {
        ArrayList results = new ArrayList();
        Cursor c = null;
        synchronized (encryptionKey) {
            try {
                SQLiteDatabase db = null;
                if (category == 0) {
                    db = getPrimaryDatabase();
                } else {
                    db = getSecondaryDatabase();
                }
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("account_history");
                c = qb.query(
                        db,
                        statusColumns, 
                        null,
                        null, 
                        null, 
                        null, 
                        null);
                while (c.moveToNext()) {
                    AccountRecord h = new AccountRecord();
                    h.setAccount(c.getString(c
                            .getColumnIndex("account")));
                    h.setTicket(c.getString(c
                            .getColumnIndex("ticket")));
                    h.setCategory(c.getInt(c
                            .getColumnIndex("category")));
                    h.setLastLoginTime(c.getLong(c
                            .getColumnIndex("last_login_time")));
                    h.setStatus(c.getString(c
                            .getColumnIndex("status")));
                    results.add(h);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return results;
    }

}
