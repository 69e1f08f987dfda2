/*
 * Base for the DAOs below: holds the SQLiteOpenHelper a subclass passes in and hands out its
 * readable or writable database.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BaseDao {
	
	protected SQLiteOpenHelper helper;
	
	protected BaseDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public SQLiteDatabase getWritableDatabase() {
		return helper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDatabase() {
		return helper.getReadableDatabase();
	}
}
