/*
 * Binds DbBaseDao to the user table defined in DbConstants, with external storage allowed, and
 * offers deletion of rows by username.
 */
package cn.brivovia.gamemanager.biz.account.sdk.db.ucid;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;

public class UcidDbDao extends DbBaseDao {
	
    public UcidDbDao() {
        super(DbConstants.ucidKey, 
        		DbConstants.dbDirPath,
        		DbConstants.dbFileName, 
        		DbConstants.dbVersion, 
        		DbConstants.userTableName, 
        		DbConstants.createUserTableSql, 
        		true,
                DbConstants.dropUserTableSql);
    }


    private int deleteByUsername(String ucid)
    {
        int recordNum = 0;
        try
        {
            // The value is bound to the ? placeholder, and a null ucid becomes the text "null".
            // Exceptions are logged and leave the count at 0, so a failed delete looks the same as
            // no match.
            recordNum = getDatabase().delete(tableName,
                    "username" + "=?", new String[] {String.valueOf(ucid)});
            
            AccountLog.debug( "UcidDbDao", "delete", "delete records @" + 
            		 ucid  + ",records count:" + recordNum );
        }
        catch (Exception e)
        {
            AccountLog.error( "UcidDbDao", "delete", "删除操作异常 " + e.getMessage() );
        }

        return recordNum;
    }
    
    public boolean deleteUser(String ucid)
    {
        return deleteByUsername(ucid) > 0;
    }

}
