/*
 * Keeps, in the ignore_upgrade table, the package names whose upgrades are ignored, and serves
 * them through the IgnoredAppDao interface. Adding uses INSERT OR IGNORE, so an insert that
 * clashes on a unique column is skipped silently. Listing returns names with the highest rowid
 * first. Errors are printed, and the method returns false, -1 or the list built so far.
 */
package cn.brivovia.gamemanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.db.dao.IgnoredAppDao;
import cn.brivovia.gamemanager.model.storage.DatabaseHelperFactory;

import java.util.ArrayList;
import java.util.List;

public class IgnoredUpgradeDao extends BaseDao implements IgnoredAppDao {
	
	/**
	 * The helper comes from DatabaseHelperFactory, built with the application instance.
	 */
	private IgnoredUpgradeDao() {
		super(DatabaseHelperFactory.create(BrivoViaClientApplication.instance()));
	}
	
	/**
	 * 把一个包标记为升级的包为忽略的包
	 */
	public boolean addIgnoredPackage(String pkgName){
		boolean result = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Returns true even when the row was ignored as a duplicate.
			db.execSQL("INSERT OR IGNORE INTO ignore_upgrade (pkg_name) VALUES (?)", new Object[] { pkgName });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 删除一条忽略的升级包
	 * 
	 * @return 被删除的行数， -1表示失败
	 */
	public int removeIgnoredPackage(String pkgName) {
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Returns 0 when the package was not in the table.
			result = db.delete("ignore_upgrade", "pkg_name=?", new String[] { pkgName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public List getIgnoredPackages(){
		List results = new ArrayList();
		Cursor c = null;
		try {
			// A higher rowid normally means a later insert, so the newest ignored package comes
			// first.
			c = getReadableDatabase().rawQuery("SELECT pkg_name FROM ignore_upgrade ORDER BY rowid DESC", null);
			if(c.moveToFirst()){
				while(!c.isAfterLast()){
					results.add(c.getString(0));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
		}
		
		return results;
	}
	
}
