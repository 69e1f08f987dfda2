/*
 * Holds the directory, file name, version and eight-column user table schema that UcidDbDao passes
 * to DbBaseDao.
 */
package cn.brivovia.gamemanager.biz.account.sdk.db.ucid;

class DbConstants {

    public static String ucidKey = "DBStaticValuesUCID";
    public static String dbDirPath = "/ucgamesdk/db";
    public static String dbFileName = "ucgamesdk.db";
    /**
     * Raising this makes DbBaseDao or SqliteHelper drop and recreate the user table, losing its
     * rows.
     */
    public static int dbVersion = 1;    
    
    public static String userTableName        = "ucgamesdktableuser";
    public static String createUserTableSql =
        "CREATE TABLE "+ userTableName
        +" (_id INTEGER PRIMARY KEY, username TEXT,"
        +"password TEXT,"
        +"accesstoken TEXT,"
        +"refreshtoken TEXT,"
        +"lastlogin INTEGER,"
        +"autologin INTEGER,"
        +"tokenexpiredtimeinsecs INTEGER);";
    /**
     * Lists the same eight columns, in the same order, as createUserTableSql.
     */
    public static final String userColumns[] =
    {
    "_id"
    ,"username"
    ,"password"
    ,"accesstoken"
    ,"refreshtoken"
    ,"lastlogin"
    ,"autologin"
    ,"tokenexpiredtimeinsecs"
    };
    
    public static String dropUserTableSql   = "DROP TABLE IF EXISTS " + userTableName;
    
}
