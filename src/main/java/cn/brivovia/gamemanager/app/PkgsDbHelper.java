package cn.brivovia.gamemanager.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a pkgs.db copy (pkgs.db.tmp) so the Application can merge its pkgs rows into pkgs.db.
 * The first argument is the Application that owns the merge.
 */
class PkgsDbHelper extends SQLiteOpenHelper {

	PkgsDbHelper(BrivoViaClientApplication owner, Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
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
