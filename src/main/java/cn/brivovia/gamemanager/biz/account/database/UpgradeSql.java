/*
 * Parallel arrays for ucid_history: the statement at index i adds the column named at the same
 * index; for example, index 1 adds "p2". DatabaseHelper skips a statement when its column already
 * exists.
 */
package cn.brivovia.gamemanager.biz.account.database;

/**
 * 升级的语句文件
 */
public class UpgradeSql {

    public static final String[] upgradeStatements = {
            // 升级ucid_history
            "alter table ucid_history add column status TEXT default 'A' ;",
            // 升级ucid_history
            "alter table ucid_history add column p2 TEXT ;"

    };

    public static final String[] upgradeColumnNames = {
            // 升级ucid_history
            "status",
            // 升级ucid_history
            "p2"

    };
}
