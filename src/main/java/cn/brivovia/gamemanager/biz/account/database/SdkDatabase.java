/*
 * Declares the SDK database's five tables and passes them to DatabaseBase with version 4, the file
 * ucgame_sdk.db and the directory suffix /ucgamesdk/db. Only ucid_history carries upgrade data.
 * Its create statement already includes status and p2, while UpgradeSql's ALTER statements add
 * those columns to existing tables that lack them. Every other table is only created when missing.
 */
package cn.brivovia.gamemanager.biz.account.database;

import java.util.ArrayList;

/**
 * SDK数据库
 */
public class SdkDatabase extends DatabaseBase {

    /**
     * Passed to DatabaseBase at construction, so a new value must be assigned before instances are
     * created.
     */
    public static byte[] encryptionKey = new byte[0];

    private static final ArrayList sdkTables = new ArrayList();

    static {
    	
    	//保存ucid 历史信息
    	  sdkTables.add(new TableInfo("ucid_history"
                  , "CREATE TABLE ucid_history (_id INTEGER PRIMARY KEY, account TEXT, password TEXT, last_login_time INTEGER, is_random_password INTEGER, status TEXT default 'A' , p2 TEXT );",
                  UpgradeSql.upgradeStatements,
                  UpgradeSql.upgradeColumnNames));

        // Tables declared with the two-argument constructor carry null upgrade arrays.
        sdkTables.add(new TableInfo("cmccauthinfo"
                , "CREATE TABLE cmccauthinfo (_id INTEGER PRIMARY KEY, lastupdate INTEGER,mobilenum TEXT,kvalue TEXT,uvalue TEXT,imsi TEXT,referurl TEXT,downurl TEXT,delaydown INTEGER,delaylogin INTEGER,lvalue TEXT);"));

        // ucid 下游戏登录信息
        sdkTables.add(new TableInfo("ucid_game"
                        , "CREATE TABLE ucid_game (_id INTEGER PRIMARY KEY, account TEXT, game_id INTEGER, game_name TEXT, last_login_time INTEGER );"));

        //用来存储用户获取的消息提示
		sdkTables.add(new TableInfo("msg_tips_info"
				, "CREATE TABLE msg_tips_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, ucid INTEGER, content TEXT, content_url TEXT, priority INTEGER, msg_rate INTEGER, display_time INTEGER, start_time INTEGER, end_time INTEGER, game_id INTEGER, msg_Type INTEGER );"));

        //用于存账号的ticket
        sdkTables.add(new TableInfo("account_history"
                , "CREATE TABLE account_history (_id INTEGER PRIMARY KEY, account TEXT, category INTEGER, ticket TEXT, last_login_time INTEGER , status TEXT default 'A' );"));
    }

    public SdkDatabase() {
        super("GameSdkDb", sdkTables, 4, "ucgame_sdk.db",
                "/ucgamesdk/db", encryptionKey);
    }
}
