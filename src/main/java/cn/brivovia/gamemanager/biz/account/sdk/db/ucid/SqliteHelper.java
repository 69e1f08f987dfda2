/*
 * Opens a bare-named database in app storage for a DbBaseDao owner, taking its version and create
 * statement from that owner. On a version increase it drops the owner's table and creates it
 * again.
 */
package cn.brivovia.gamemanager.biz.account.sdk.db.ucid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class SqliteHelper extends SQLiteOpenHelper {

	final DbBaseDao owner;

	SqliteHelper(DbBaseDao owner, Context context,
			String dbName) {

		super(context, dbName, null, owner.dbVersion);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(owner.createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(owner.logTag, "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");

		// Rows are not migrated; everything in the old table is lost.
		database.execSQL("DROP TABLE IF EXISTS " + owner.tableName);
		onCreate(database);
	}

}
