/*
 * Declares the private database's five tables and passes them to DatabaseBase with version 2, the
 * file name ucgame_private.db and a directory suffix that ends in a separator. The table list is
 * built once in a static block and shared by every instance. None of these tables carries upgrade
 * statements. encryptionKey and the final false argument are handed to DatabaseBase.
 */
package cn.brivovia.gamemanager.biz.account.database;

import java.io.File;
import java.util.ArrayList;

/**
 * 私有信息数据库
 */
public class PrivateDatabase extends DatabaseBase {

	/**
	 * The constructor passes whatever this public field holds at that moment, so a new value must
	 * be assigned before instances are created.
	 */
	public static byte[] encryptionKey = new byte[0];

	private static final ArrayList privateTables = new ArrayList();

	static {
		privateTables
				.add(new TableInfo("rex_node_task",
						"CREATE TABLE rex_node_task (_id INTEGER PRIMARY KEY, rex_proj_id INTEGER, rex_node_nbr TEXT, entry TEXT, new_ver TEXT, is_valid INTEGER, down_path TEXT, oper TEXT );"));
		privateTables
				.add(new TableInfo("rex_file",
						"CREATE TABLE rex_file (_id INTEGER PRIMARY KEY, rex_node_id INTEGER, rex_file_name TEXT, path TEXT, last_modified INTEGER, state INTEGER );"));
		privateTables
				.add(new TableInfo("rex_node",
						"CREATE TABLE rex_node (_id INTEGER PRIMARY KEY, is_valid INTEGER, last_modified INTEGER, rex_proj_id INTEGER, rex_node_nbr TEXT, entry TEXT, version TEXT );"));
		privateTables
				.add(new TableInfo("rex_proj",
						"CREATE TABLE rex_proj (_id INTEGER PRIMARY KEY, rex_proj_nbr TEXT, using_sd INTEGER, is_valid INTEGER, state INTEGER, last_modified INTEGER);"));
		// 记录玩家的游戏登录历史信息
		privateTables
				.add(new TableInfo("gameuser_history",
						"CREATE TABLE gameuser_history (_id INTEGER PRIMARY KEY, account TEXT, password TEXT, last_login_time INTEGER, binded_ucid TEXT );"));
	}

	public PrivateDatabase() {
		super("GamePrivateDb", privateTables, 2,
				"ucgame_private.db", "/ucgamesdk/db/9game" + File.separator, encryptionKey, false);
	}
}
