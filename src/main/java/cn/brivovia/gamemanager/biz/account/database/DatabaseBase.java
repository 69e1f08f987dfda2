/*
 * Wraps DatabaseHelper so account code can write to either copy of a database. selectDb 0 picks
 * the primary internal copy, and any other value picks the secondary. The overloads without
 * selectDb use the secondary. Each write catches exceptions, logs them through AccountLog and
 * returns false or 0 instead of throwing.
 */
package cn.brivovia.gamemanager.biz.account.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据库基类。每个库有两份：0 为应用内部存储中的一份（主库），1 为 SD 卡中的一份（副库，SD
 * 卡不可用时与主库是同一个文件）。表由 DatabaseHelper 按 TableInfo 建立和升级。
 */
public class DatabaseBase {

	private final String tag;

	private final DatabaseHelper helper;

	/** 0: the internal database file did not exist before this start; 1: it did */
	private final int launchMode;

	public DatabaseBase(String tag, ArrayList tables, int version, String fileName,
			String externalDirSuffix, byte[] encryptionKey, boolean useExternalStorage) {
		this.tag = tag;
		// The path is built from the parent of the app files directory, so it sits beside files
		// rather than inside it.
		File internal = new File(SessionState.appContext.getFilesDir().getParent() + "/ucgamesdk/db/" + fileName);
		// Existence is checked before the helper is constructed, so the mode reflects the file as
		// found at startup.
		this.launchMode = internal.exists() ? 1 : 0;
		this.helper = new DatabaseHelper(tables, version, fileName, externalDirSuffix, useExternalStorage);
	}

	public DatabaseBase(String tag, ArrayList tables, int version, String fileName,
			String externalDirSuffix, byte[] encryptionKey) {
		// External storage is used by default.
		this(tag, tables, version, fileName, externalDirSuffix, encryptionKey, true);
	}

	/**
	 * Doubles single quotes so the value can stand inside '...' in a where clause.
	 */
	public static String escape(String value) {
		// For example, O'Neil becomes O''Neil. A null value becomes an empty string, not the text
		// null.
		return value == null ? "" : value.replace("'", "''");
	}

	public int getLaunchMode() {
		return launchMode;
	}

	/**
	 * 主库（内部存储）
	 */
	public SQLiteDatabase getPrimaryDatabase() {
		return helper.getInternalWritableDatabase();
	}

	/**
	 * 副库（SD卡，不可用时为主库）
	 */
	public SQLiteDatabase getSecondaryDatabase() {
		return helper.getWritableDatabase();
	}

	/**
	 * True when the SD card copy is a file of its own.
	 */
	public boolean isSecondaryAvailable() {
		// Both databases are opened here. When the SD card copy is not available, both calls
		// return the same file, so the paths match.
		return !getSecondaryDatabase().getPath().equals(getPrimaryDatabase().getPath());
	}

	private SQLiteDatabase getDatabase(int selectDb) {
		// Any value other than 0, such as 1 or 2, selects the secondary copy.
		return selectDb == 0 ? getPrimaryDatabase() : getSecondaryDatabase();
	}

	public boolean insert(ContentValues values, String table, int selectDb) {
		try {
			// SQLiteDatabase.insert returns -1 on failure, and that maps to false.
			return getDatabase(selectDb).insert(table, null, values) != -1;
		} catch (Exception e) {
			AccountLog.error(tag, "insert", table + " " + e.getMessage());
			return false;
		}
	}

	public boolean insert(ContentValues values, String table) {
		return insert(values, table, 1);
	}

	/**
	 * @return 更新的行数，出错时为0
	 */
	public int update(ContentValues values, String where, String table, int selectDb) {
		try {
			// The where clause is passed with no bind arguments, so any quoted value in it must
			// already be escaped with escape.
			return getDatabase(selectDb).update(table, values, where, null);
		} catch (Exception e) {
			AccountLog.error(tag, "update", table + " " + e.getMessage());
			return 0;
		}
	}

	public int update(ContentValues values, String where, String table) {
		return update(values, where, table, 1);
	}

	/**
	 * 清空指定库中的表
	 *
	 * @return 删除的行数，出错时为0
	 */
	public int clearTable(String table, int selectDb) {
		try {
			// A null where clause deletes every row, and the count of deleted rows is returned.
			return getDatabase(selectDb).delete(table, null, null);
		} catch (Exception e) {
			AccountLog.error(tag, "clearTable", table + " " + e.getMessage());
			return 0;
		}
	}
}
