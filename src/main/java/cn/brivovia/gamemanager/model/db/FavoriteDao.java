/*
 * Persists favorite games in the favorites table and maps each row to a FavoriteGameInfo by column
 * position. addFavorite uses INSERT OR REPLACE, so an insert that clashes on a unique column
 * replaces the existing row. getAllFavorites returns rows with the newest timestamp first, while
 * isFavorite and removeFavorite match on game_id. Each method catches exceptions, prints them and
 * returns a default: an empty list, false or -1.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.FavoriteGameInfo;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao extends BaseDao{

	/**
	 * The helper comes from DatabaseHelperFactory, built with the application instance.
	 */
	private FavoriteDao() {
		super(DatabaseHelperFactory.create(BrivoViaClientApplication.instance()));
	}
	
	/**
	 * 获得所有收藏过的游戏
	 */
	public List getAllFavorites() {
		List results = new ArrayList();
		Cursor c = null;
		try {
			// The column order here fixes the indices 0 to 10 read below; both must change
			// together.
			final String sql = "SELECT game_id, title, version_name, version_code, url, app_url, app_icon_url, " +
					"app_icon_dest_path, file_length, game_type, category " +
					"FROM favorites ORDER BY timestamp DESC";
			c = getReadableDatabase().rawQuery(sql, null);
			if(c.moveToFirst()){
				while(!c.isAfterLast()){
					int gameId = c.getInt(0);
					String title = c.getString(1);
					String versionName = c.getString(2);
					int versionCode = c.getInt(3);
					String url = c.getString(4);
					String appUrl = c.getString(5);
					String appIconUrl = c.getString(6);
					String appIconDestPath = c.getString(7);
					int fileLength = c.getInt(8);
					int gameType = c.getInt(9);
					String category = c.getString(10);
					
					// The constructor arguments follow the same order as the SELECT columns.
					FavoriteGameInfo favorite = new FavoriteGameInfo(gameId, title, versionName, versionCode, 
							url, appUrl, appIconUrl, appIconDestPath, fileLength, gameType, category);
					results.add(favorite);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				c.close();
			}
		}
		
		return results;
	}
	
	public boolean addFavorite(FavoriteGameInfo favorite){
		boolean result = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Values bind in the column-list order. The field names differ from the column names:
			// name goes to title, detailUrl to url, downloadUrl to app_url, iconUrl to
			// app_icon_url and iconPath to app_icon_dest_path.
			final String sql = "INSERT OR REPLACE INTO favorites (game_id, title, version_name, version_code, url, app_url, app_icon_url, app_icon_dest_path, file_length, game_type, category) VALUES "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			// The int fields are boxed with Integer.valueOf because execSQL takes an Object[] of
			// bind arguments.
			db.execSQL(sql, new Object[] {
					Integer.valueOf(favorite.gameId),
					favorite.name,
					favorite.versionName,
					Integer.valueOf(favorite.versionCode),
					favorite.detailUrl,
					favorite.downloadUrl,
					favorite.iconUrl,
					favorite.iconPath,
					Integer.valueOf(favorite.fileLength),
					Integer.valueOf(favorite.gameType),
					favorite.category });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 删除一条收藏的游戏
	 * 
	 * @return 被删除的行数， -1表示失败
	 */
	public int removeFavorite(int gameId) {
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// The int gameId is appended as a number; the call returns 0 when no row matches.
			result = db.delete("favorites", "game_id=" + gameId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean isFavorite(int gameId){
		boolean result = false;
		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE game_id=" + gameId, null);
			// True if at least one row has this game_id.
			if(c.moveToFirst() && !c.isAfterLast())result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null)c.close();
		}
		return result;
	}
	
}
