package cn.brivovia.gamemanager.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database behind the stat content provider: the stat table of pending statistics packets.
 * Column order is the one StatDao reads by position.
 */
public class PacketDbHelper extends SQLiteOpenHelper {

	public PacketDbHelper(Context context) {
		super(context, "stat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS stat (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB, "
				+ "priority INTEGER, insert_time INTEGER, extend1 INTEGER, extend2 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
