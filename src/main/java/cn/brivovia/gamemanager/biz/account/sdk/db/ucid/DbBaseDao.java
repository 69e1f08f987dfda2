/*
 * Gives a DAO subclass one SQLite table, kept either in a file on external storage or in the app's
 * own database storage. The constructor stores the name, version and create statement, then runs
 * initDatabase at once. initDatabase picks the file location and, for an external file, creates or
 * rebuilds the table by comparing the file's stored version with dbVersion. Afterwards getDatabase
 * hands subclasses whichever of the two databases that choice selected.
 */
package cn.brivovia.gamemanager.biz.account.sdk.db.ucid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.database.DatabaseConnections;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;

import java.io.File;
import java.util.HashMap;

public class DbBaseDao {
	/**
	 * Static and keyed by database name, so every DAO using the same name reuses one SqliteHelper.
	 * That helper keeps the DAO that first created it as its owner, and uses that owner's version
	 * and create statement.
	 */
	private static final HashMap helperCache;
	protected String logTag;
    protected String tableName;
    protected Context context;
    String createSql;
    int dbVersion;
 
    private SqliteHelper dbHelper;
    
    private String sdDir;
    private String dbName;
    private String dbPath;
    private SQLiteDatabase database;
    private boolean allowSdCard;
    private boolean useSdCard;
    
    
    static
    {
    	helperCache = new HashMap(2);
    }
 
    public SqliteHelper getHelper(Context context, String dbName)
    {
    	SqliteHelper helper;
    	if (DbBaseDao.helperCache.containsKey( dbName ))
    	{
    		helper = (SqliteHelper)DbBaseDao.helperCache.get(dbName);
    	}
    	else
    	{
    		helper = new SqliteHelper(this, context, dbName);
    		DbBaseDao.helperCache.put(dbName, helper);
    	}
    	return helper;
    
    }

    public DbBaseDao(String tag,
                      String sdDir,
                      String dbName, 
                      int version, 
                      String tableName, 
                      String createStatement, 
                      boolean supportSdCard,
                      String deleteStatement)
    {
        this.logTag = tag;
        this.sdDir = sdDir;
        this.dbName = dbName;
        this.dbVersion = version;
        this.tableName = tableName;
        this.createSql = createStatement;
        this.context = SessionState.appContext;
        this.allowSdCard = supportSdCard;
        initDatabase();
    }

    private void initDatabase()
    {
        dbPath = dbName;
        
        File sdCard = Environment.getExternalStorageDirectory();
        // External storage is used only when it exists, is writable and the subclass allowed it.
        // If the directory can be neither found nor created, the bare name is kept. Example: root
        // /sdcard with sdDir /d gives /sdcard/d/<dbName>.
        if ( (sdCard != null) && sdCard.canWrite() && allowSdCard )
        {
            File f = new File( sdCard.getAbsolutePath() + sdDir );
            boolean succ =  f.exists();
            if ( !succ )
            {
                succ = f.mkdirs();
            }
            if ( succ )
            {
                dbPath = sdCard.getAbsolutePath() + sdDir + "/" + dbName;
            }
            else
            {
                dbPath = dbName;
            }
        }
        else
        {
            dbPath = dbName;
        }
        AccountLog.debug("DBBaseDao",  "checkSDCfg", "DB Path:" + dbPath );
        
        // If the path still equals the bare name, ignoring case, external storage was not chosen,
        // and the table is left to SQLiteOpenHelper. Otherwise the file is opened directly and
        // versioned by hand below.
        if ( dbPath.equalsIgnoreCase( dbName.toLowerCase() ) )
        {
            this.dbHelper = getHelper(context, dbPath);
            useSdCard = false;
        }
        else
        {
            useSdCard = true;
            database = DatabaseConnections.openReadWrite( dbPath );
            dbHelper = getHelper(context, dbName);
            try
            {
                if ( database != null )
                {
                    // A fresh SQLite file reports version 0, so the table is created. An older
                    // version drops the table and creates it again, discarding its rows. Failures
                    // are only logged, and the DAO is still constructed.
                    if( database.getVersion() == 0 )
                    {
                        createDatabase();
                    }
                    else if( database.getVersion() < dbVersion )
                    {
                        recreateTable();
                    }
                }
            }
            catch (Exception e)
            {
                AccountLog.error( "DBBaseDao",  "checkSDCfg", "数据库创建或更新失败@" + dbPath + " " + e.getMessage() );
            }
        }
    }
    
    protected SQLiteDatabase getDatabase()
    {
        // The external file is requested from DatabaseConnections on each call rather than reusing
        // the database field.
        return (useSdCard && allowSdCard) ? DatabaseConnections.openReadWrite(dbPath) : dbHelper.getWritableDatabase();
    }    
    
    
    private void createDatabase()
    {
        database.execSQL(createSql);
        // Storing dbVersion in the file means the next start neither creates nor drops the table
        // again.
        database.setVersion( dbVersion );
    }
 
    private void recreateTable()
    {
         database.execSQL("DROP TABLE IF EXISTS " + tableName);
         createDatabase();
    }
 

}
