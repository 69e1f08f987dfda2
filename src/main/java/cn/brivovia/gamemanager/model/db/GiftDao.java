/*
 * Records claimed gift packs in the book_gifts table. The reads ask for all columns (null
 * projection) and take them by position 0 to 9, so they depend on the table's column order: _id,
 * gift_id, game_id, package_name, title, summary, icon_url, icon_dest_path, expired and get time.
 * getGiftById and getGiftByGiftId both go through queryGift, which builds a BookGiftInfo from the
 * first matching row. Errors go to Logger.exception, and each method returns its default: an empty
 * list, null, -1 or 0.
 */
package cn.brivovia.gamemanager.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.BookGiftInfo;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 收的礼包的DAO
 * 
 */
public class GiftDao extends BaseDao {

	/**
	 * The helper comes from DatabaseHelperFactory, built with the application instance.
	 */
	private GiftDao() {
		super(DatabaseHelperFactory.create(BrivoViaClientApplication.instance()));
	}

	/** 获得所有领取过的礼包 */
	public List getAllGifts() {
		List list = new ArrayList();
		Cursor c = null;
		try {
			// Rows sort by expired descending, then by _id descending. For example, rows (expired
			// 0, _id 5), (1, 3) and (0, 7) come back as (1, 3), (0, 7), (0, 5).
			c = getReadableDatabase().query("book_gifts", null, null, null, null, null, "expired DESC, _id DESC");
			// The null check guards the cursor before moveToFirst; an empty table leaves the list
			// empty.
			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {
					int id = c.getInt(0);
					long giftId = c.getLong(1);
					int gameId = c.getInt(2);
					String packageName = c.getString(3);
					String title = c.getString(4);
					String summary = c.getString(5);
					String iconUrl = c.getString(6);
					String iconDestPath = c.getString(7);
					int expired = c.getInt(8);
					long getTime = c.getLong(9);
					BookGiftInfo gift = new BookGiftInfo(id, giftId, gameId, packageName,
							title, summary, iconUrl, iconDestPath, expired, getTime);
					Logger.debug(gift.toString());
					list.add(gift);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	public BookGiftInfo getGiftById(int id) {
		// This matches the table's own row _id, not the gift_id.
		return queryGift("_id=?", new String[] { String.valueOf(id) }, null);
	}
	
	public BookGiftInfo getGiftByGiftId(long giftId) {
		return queryGift("gift_id=?", new String[] { String.valueOf(giftId) }, null);
	}

	private BookGiftInfo queryGift(String selection, String[] selectionArgs, String orderBy) {
		BookGiftInfo gift = null;
		Cursor c = null;
		try {
			c = getReadableDatabase().query("book_gifts", null, selection, selectionArgs, null, null, null);
			// Only the first matching row is read; gift stays null when there is none or the query
			// throws.
			if (c != null && c.moveToFirst()) {
				int id = c.getInt(0);
				long giftId = c.getLong(1);
				int gameId = c.getInt(2);
				String packageName = c.getString(3);
				String title = c.getString(4);
				String summary = c.getString(5);
				String iconUrl = c.getString(6);
				String iconDestPath = c.getString(7);
				int expired = c.getInt(8);
				long getTime = c.getLong(9);
				gift = new BookGiftInfo(id, giftId, gameId, packageName, title, summary, iconUrl, iconDestPath,
						expired, getTime);
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return gift;
	}

	public long insertGift(BookGiftInfo gift) {
		// db.insert also returns -1 on failure, so -1 covers both an insert error and an
		// exception.
		long result = -1l;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			// _id is not set, so SQLite assigns it. gift.getTime is stored in get_gift_time.
			cv.put("gift_id", gift.giftId);
			cv.put("game_id", gift.gameId);
			cv.put("package_name", gift.packageName);
			cv.put("title", gift.title);
			cv.put("summary", gift.summary);
			cv.put("icon_url", gift.iconUrl);
			cv.put("icon_dest_path", gift.iconDestPath);
			cv.put("expired", gift.expired);
			cv.put("get_gift_time", gift.getTime);
			result = db.insert("book_gifts", null, cv);
			Logger.debug("result: " + result);
		} catch (Exception e) {
			Logger.exception(e);
			result = -1l;
		}
		return result;
	}

	/**
	 * 删除一条礼包
	 * 
	 * @param giftId
	 * @return 被删除的行数，0表示失败
	 */
	public int deleteGift(long giftId) {
		// 0 is returned both when no row matched and on an exception.
		int result = 0;
		try {
			// This deletes by gift_id, so every row sharing that gift_id is removed.
			result = getWritableDatabase().delete("book_gifts", "gift_id=?", new String[] { String.valueOf(giftId) });
			Logger.debug("result: " + result);
		} catch (Exception e) {
			Logger.exception(e);
			result = 0;
		}
		return result;
	}

}
