package cn.brivovia.gamemanager.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The known-game package database pkgs.db (table pkgs), copied from the "pkgs" asset by the
 * Application. create and getInstance return the one shared helper.
 */
public final class DbHelperFactory extends SQLiteOpenHelper {

	private static DbHelperFactory instance;

	private DbHelperFactory(Context context) {
		super(context, "pkgs.db", null, 1);
	}

	public static synchronized DbHelperFactory create(Context context) {
		if (instance == null) {
			instance = new DbHelperFactory(context.getApplicationContext());
		}
		return instance;
	}

	public static DbHelperFactory getInstance(Context context) {
		return create(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS pkgs (pkg_name TEXT PRIMARY KEY, game_id INTEGER, type INTEGER, category TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
