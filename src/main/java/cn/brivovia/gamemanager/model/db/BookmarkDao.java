/*
 * Stores bookmarks (title and url) in the bookmarks table, and looks rows up by a hash of the URL
 * kept in url_hash rather than by the URL text. The list read returns the newest timestamp first.
 * Each method catches any exception, prints its trace and returns a default: an empty or partial
 * list, -1 or false. Cursors are closed in finally blocks, including on the early return in
 * removeBookmarkByUrl.
 */
package cn.brivovia.gamemanager.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.util.StringUtils;
import cn.brivovia.gamemanager.model.pojo.BookmarkInfo;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDao extends BaseDao {

	/**
	 * The helper comes from DatabaseHelperFactory, built with the application instance.
	 */
	private BookmarkDao() {
		super(DatabaseHelperFactory.create(BrivoViaClientApplication.instance()));
	}

	/**
	 * 获得所有书签
	 */
	public List getAllBookmarks() {
		List results = new ArrayList();
		Cursor c = null;
		try {
			// Only columns 0 to 2 (_id, title, url) are read below, so adding or reordering
			// columns here means changing those indices too.
			final String sql = "SELECT _id, title, url, timestamp FROM bookmarks ORDER BY timestamp DESC";
			c = getReadableDatabase().rawQuery(sql, null);
			// moveToFirst is false on an empty table, so the list comes back empty.
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					int id = c.getInt(0);
					String title = c.getString(1);
					String url = c.getString(2);
					BookmarkInfo favorite = new BookmarkInfo(id, title, url);
					results.add(favorite);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return results;
	}

	public int addBookmark(String title, String url) {
		int id = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			// 哈希取自原始的url
			String urlHash = StringUtils.hash(url);
			values.put("title", title);
			values.put("url", url);
			values.put("url_hash", urlHash);
			// With CONFLICT_IGNORE, a row that breaks a constraint is skipped, and
			// insertWithOnConflict then returns -1, as it does on an error; the row id is cast to
			// int.
			id = (int) db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 删除一条书签
	 * 
	 * @param id
	 * @return 被删除的行数， -1表示失败
	 */
	public int removeBookmark(int id) {
		int result = -1;
		try {
			// Returns 0 when no row has this id.
			result = getWritableDatabase().delete("bookmarks", "_id=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按url删除一条书签
	 * 
	 * @param url
	 * @return 被删除的id值，表示成功， -1表示失败
	 */
	public int removeBookmarkByUrl(String url) {
		int result = -1;
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Only the first row whose url_hash matches is read; its _id is then deleted and
			// returned.
			c = db.rawQuery("SELECT _id FROM bookmarks WHERE url_hash='" + StringUtils.hash(url) + "'", null);
			if (c.moveToFirst() && !c.isAfterLast()) {
				int id = c.getInt(0);
				db.execSQL("DELETE FROM bookmarks WHERE _id =" + id);
				// Returning inside try still runs finally, so the cursor is closed.
				return id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Still -1 when no row matched or the query failed.
		return result;
	}

	public boolean isBookmarked(String url) {
		boolean result = false;
		Cursor c = null;
		try {
			// True as soon as any row has the same URL hash.
			c = getReadableDatabase().rawQuery("SELECT 1 FROM bookmarks WHERE url_hash='" + StringUtils.hash(url) + "'", null);
			if (c.moveToFirst() && !c.isAfterLast()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
}
