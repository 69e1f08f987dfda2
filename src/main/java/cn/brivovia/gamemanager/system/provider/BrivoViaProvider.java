/*
 * Exposes one SQLite table through a content provider. The matcher maps the "stat" path under its
 * authority to STAT, and getType turns that match into the table name that insert, query, update
 * and delete pass to the database from PacketDbHelper. Any other Uri makes getType throw
 * IllegalArgumentException, so all four operations reject it.
 */
package cn.brivovia.gamemanager.system.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.brivovia.gamemanager.model.db.PacketDbHelper;

/**
 * 统计信息入库处理
 */
public class BrivoViaProvider extends ContentProvider {
	/**
	 * Created in onCreate, so every operation relies on onCreate having run first.
	 */
	private PacketDbHelper dbHelper;
	
	private static final int STAT = 1;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("cn.brivovia.gamemanager.privider", "stat", STAT);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case STAT:
			return db.delete(getType(uri), selection, selectionArgs);
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case STAT:
			return "stat";
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, which gives the null result below;
		// otherwise the row id is appended, e.g. row 7 under .../stat gives .../stat/7.
		long rowId = db.insert(getType(uri), null, values);
		if (rowId != -1) {
			return Uri.withAppendedPath(uri, String.valueOf(rowId));
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		this.dbHelper = new PacketDbHelper(this.getContext().getApplicationContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(getType(uri), projection, selection,
				selectionArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update(getType(uri), values, selection, selectionArgs);
	}
}
