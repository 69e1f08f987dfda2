/*
 * Decides where a database file lives and brings its tables up to the given schema before any
 * caller uses it. The constructor runs initDatabase, which always prepares a file in the app's
 * internal directory. When external storage is allowed and writable, initDatabase makes the
 * external path the main one. Each prepared file gets createTables, upgradeTables and
 * updateVersion in that order. The getters then hand out shared handles from DatabaseConnections,
 * either for the main path or for the internal path only.
 */
package cn.brivovia.gamemanager.biz.account.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.util.DbUtils;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据库助手。 主要封装了以下功能: <br>
 * 1. 提供读写、仅读的数据库对象 <br>
 * 2. 管理数据库自动建表、管理表结构 <br>
 */
public class DatabaseHelper {
	/**
	 * 数据库绝对路径
	 */
	private String dbFilePath;

	/**
	 * 数据库绝对路径
	 */
	private String internalDbPath;

	/**
	 * 数据库名
	 */
	private String dbFileName;

	/**
	 * 默认使用SD卡存储
	 */
	private boolean useExternalStorage = true;

	/**
	 * 存放目录的后缀名
	 */
	private String externalDirSuffix;

	/**
	 * 创建的版本
	 */
	private int version;

	/**
	 * 所有的表信息
	 */
	private ArrayList tableInfos;

	/**
	 * 上下文
	 */
	private Context context = SessionState.appContext;

	/**
	 * The last flag is stored as useExternalStorage, and false keeps the database in internal
	 * storage only. All file and schema work runs inside the constructor, so the caller waits
	 * until it finishes.
	 */
	public DatabaseHelper(ArrayList tableInfos, int version, String dbFileName,
			String externalDirSuffix, boolean isLogout) {
		this.version = version;
		this.dbFileName = dbFileName;
		this.externalDirSuffix = externalDirSuffix;
		this.tableInfos = tableInfos;
		this.useExternalStorage = isLogout;

		initDatabase();
	}

	public DatabaseHelper(ArrayList tableInfos, int version, String dbFileName,
			String externalDirSuffix) {
		// Defaults to allowing external storage.
		this(tableInfos, version, dbFileName, externalDirSuffix, true);
	}

	/**
	 * 初始化数据库
	 */
	private void initDatabase() {
		// The internal directory sits under the parent of the app's files directory, and mkdirs
		// creates any missing parents.
		String internalStorageRootDir = context.getFilesDir().getParent()
				+ "/ucgamesdk/db/";
		File f = new File(internalStorageRootDir);
		
		if (!f.exists()) {
			f.mkdirs();
		}
		// internalDbPath keeps this path even after dbFilePath switches to external storage, so
		// the getInternal methods always reach the internal file.
		dbFilePath = internalStorageRootDir + dbFileName;
		internalDbPath = dbFilePath;
		boolean canUseSdcard = false;
		File file = Environment.getExternalStorageDirectory();
		// The suffix is appended straight to the root path. For example, root "/sdcard", suffix
		// "/ucgamesdk/db" and name "ucgame_sdk.db" give "/sdcard/ucgamesdk/db/ucgame_sdk.db" at
		// the line below.
		String externalStorageRootDir = file.getAbsolutePath()
				+ externalDirSuffix;
		if (useExternalStorage && file != null && file.canWrite()) {
			File f1 = new File(externalStorageRootDir);
			// External storage is used only if the directory already exists or can be created;
			// otherwise dbFilePath stays internal.
			if (f1.exists() || f1.mkdirs()) {
				canUseSdcard = true;
				dbFilePath = externalStorageRootDir + File.separator + dbFileName;
			}
		}
		// While external storage is in use, the internal file is prepared too, so both files get
		// the same tables and version. Exceptions here are only printed, and initialisation goes
		// on to the main file.
		if (canUseSdcard) {
			// 存一份在内部存储里面
			SQLiteDatabase db1 = DatabaseConnections
					.openReadWrite(internalDbPath);
			if (db1 != null) {
				try {
					createTables(db1);
					upgradeTables(db1);

					if (!updateVersion(db1)) {
						AccountLog.error("DataBaseHelper",
								"initDB", "设置应用程序内部数据库版本号失败");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
		}
		// 存一份在SD卡中（SD卡不可用时在内部存储）
		SQLiteDatabase db2 = DatabaseConnections.openReadWrite(dbFilePath);
		if (db2 != null) {
			try {
				createTables(db2);
				upgradeTables(db2);

				// The log message names the external or the internal file, depending on where
				// dbFilePath points.
				if (!updateVersion(db2)) {
					if (canUseSdcard) {
						AccountLog.error("DataBaseHelper",
								"initDB",
								"设置SD Card内数据库版本号失败");
					} else {
						AccountLog.error("DataBaseHelper",
								"initDB",
								"设置应用程序内数据库版本号失败");
					}
				}
			} catch (Exception ex) {
				if (canUseSdcard) {
					AccountLog.error("DataBaseHelper",
							"initDB",
							"SD Card内数据库创建或更新失败" + ex.getMessage());
				} else {
					AccountLog.error("DataBaseHelper",
							"initDB", "应用程序内部数据库创建或更新失败"
									+ ex.getMessage());
				}
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 每张创建表
	 * 
	 * @param db
	 */
	private void createTables(SQLiteDatabase db) {
		// Tables with an empty name are skipped. A table that already exists is left as it is, so
		// createSql never changes the columns of an existing table; that is the job of
		// upgradeTables.
		for (int i = 0; i < tableInfos.size(); i++) {
			// 获取表名
			String tableName = ((TableInfo) tableInfos.get(i)).getTableName();

			if (StringUtils.isNotEmpty(tableName)) {
				if (!DbUtils.tableExists(tableName, db)) {
					AccountLog.debug("DataBaseHelper",
							"onCreateDB:",
							"create sql  == " + ((TableInfo) tableInfos.get(i)).getCreateSql());
					db.execSQL(((TableInfo) tableInfos.get(i)).getCreateSql());
				}
			}
		}
	}

	/**
	 * 升级每个表
	 * 
	 * @param db
	 */
	private void upgradeTables(SQLiteDatabase db) {
		for (int i = 0; i < tableInfos.size(); i++) {
			TableInfo tableInfo = ((TableInfo) tableInfos.get(i));

			// 获取表名,更新语句,更新字段
			String tableName = tableInfo.getTableName();
			String[] updateSqlArray = tableInfo.getUpgradeSqls();
			String[] upateColArray = tableInfo.getUpgradeColumns();

			if (updateSqlArray == null && upateColArray == null) {
				AccountLog.debug("DataBaseHelper",
						"onUpdateDB", tableName
								+ " table no need Update");
				return;
			}

			// Statements run only when both arrays have equal length, pairing index j of one with
			// index j of the other. For example, ucid_history pairs the ALTER that adds status
			// with "status", and the ALTER that adds p2 with "p2". A length mismatch is logged,
			// and that table gets no upgrade.
			if (updateSqlArray.length == upateColArray.length) {
				for (int j = 0; j < updateSqlArray.length; j++) {
					String updateSql = updateSqlArray[j];
					String updateCol = upateColArray[j];
					upgradeColumn(tableName, updateSql, updateCol, db);
				}
			} else {
				AccountLog.error("DataBaseHelper",
						"onUpdateDB",
						"更新语句与更新字段数目不匹配，updateSqlArray 为"
								+ updateSqlArray.toString() + " ; upateColArray 为 "
								+ upateColArray.toString());
			}
		}
	}

	/**
	 * 更新数据库版本
	 * 
	 * @param db
	 *            数据库对象
	 * @return 更新成功，返回true，否则返回false
	 */
	private boolean updateVersion(SQLiteDatabase db) {
		boolean isSuccess = true;
		// The version only moves up: a file already at or above version is left alone and counts
		// as success. After setVersion, success is judged by reading the version back, so both a
		// thrown exception and a silent failure return false.
		if (db.getVersion() < version) {
			try {
				db.setVersion(version);
			} catch (Exception ex) {
			} finally {
				if (db.getVersion() != version) {
					isSuccess = false;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 更新字片段
	 * 
	 * @param tableName
	 * @param sql
	 * @param updateCol
	 * @param db
	 */
	private void upgradeColumn(String tableName, String sql, String updateCol,
			SQLiteDatabase db) {
		// 该语句可以增加字段，在实际使用中进行使用
		if (!DbUtils.tableSqlContains(tableName, updateCol, db)) {
			// The ALTER runs only when DbUtils.tableSqlContains reports the column missing, so
			// repeated initialisation doesn't try to add the same column twice.
			db.execSQL(sql);
		}
	}

	/**
	 * 获取可读可写数据库对象
	 * 
	 * @return SQLiteDatabase
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Returns the cached handle for dbFilePath, which is the external file whenever
		// initDatabase chose external storage.
		SQLiteDatabase db = DatabaseConnections.openReadWrite(dbFilePath);
		return db;
	}

	/**
	 * 获取只读数据库对象
	 * 
	 * @return SQLiteDatabase
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = DatabaseConnections.openReadOnly(dbFilePath);
		return db;
	}

	/**
	 * 获取可读可写数据库对象
	 * 
	 * @return SQLiteDatabase
	 */
	public synchronized SQLiteDatabase getInternalWritableDatabase() {
		// Always the internal file, whatever storage initDatabase chose.
		SQLiteDatabase db = DatabaseConnections.openReadWrite(internalDbPath);
		return db;
	}

	/**
	 * 获取只读数据库对象
	 * 
	 * @return SQLiteDatabase
	 */
	public synchronized SQLiteDatabase getInternalReadableDatabase() {
		SQLiteDatabase db = DatabaseConnections.openReadOnly(internalDbPath);
		return db;
	}
}
