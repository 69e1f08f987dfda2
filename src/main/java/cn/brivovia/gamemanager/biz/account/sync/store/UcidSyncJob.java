/*
 * Supplies SyncBase hooks for the UserRecord list kept by UcidHistoryDao. initHistory loads
 * category 0 into sourceList and category 1 into targetList, or sets targetList to null when the
 * secondary database is unavailable. Records match by nickname and are ordered by last login time.
 * applyChanges passes each SyncItem to the encrypted insert or update method for the category
 * opposite its type number.
 */
package cn.brivovia.gamemanager.biz.account.sync.store;

import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;

import java.util.ArrayList;

/**
 * 同步用户登录帐号
 */

public class UcidSyncJob extends SyncBase {

    private UcidHistoryDao dao = SingletonProvider.getSdkConfig();

    @Override
    protected int compare(Object e1, Object e2) {
       return compareByTime(
               (UserRecord)e1,
               (UserRecord)e2);
    }
    
    @Override
    protected boolean matches(Object e1, Object e2) {
        return isSameUcid(
                (UserRecord)e1,
                (UserRecord)e2);
    }

    @Override
    protected void initHistory() {
        sourceList = dao.queryAccountList(0);
        // 判断第二个数据库是否可用
        if (dao.isSecondaryAvailable()) {
            targetList = dao.queryAccountList(1);
        } else {
            targetList = null;
        }
    }

    /**
     * 把操作应用到sourceList, targetList
     */
    @Override
    protected void applyChanges(ArrayList diffList) {
        AccountLog.debug("SyncBase<T>", "doSyncJob", "differ set size:" + diffList.size());
        // Type 0 is written to category 1 and type 1 to category 0 through the encrypted DAO
        // calls. Other types, and operations other than insert or update, are skipped.
        for (int i = 0; i < diffList.size(); i++) {
            SyncItem r = (SyncItem)diffList.get(i);

            if (r.operation.equals("insert")) {
                
                if (r.type == 0) {
                    dao.insertEncryptedAccount(
                            (UserRecord)r.data,
                            1);
                } else if (r.type == 1) {
                    dao.insertEncryptedAccount(
                            (UserRecord)r.data,
                            0);
                }
                
            } else if (r.operation.equals("update")) {
                
                if (r.type == 0) {
                    dao.updateEncryptedAccount(
                            (UserRecord)r.data,
                            1);
                } else if (r.type == 1) {
                    dao.updateEncryptedAccount(
                            (UserRecord)r.data,
                            0);
                }
                
            }
        }
    }
    
    /**
     * 判断当前是否是同一条记录
     */
    protected boolean isSameUcid(UserRecord h1, UserRecord h2) {
        // Only the nickname decides identity, so differing login times or other fields still count
        // as the same entry.
        return h1.getNickname().equals(
                h2.getNickname());
    }

    /**
     * 比较两条记录时间先后
     * 
     * @return h1的时间比h2大返回1，小返回-1，相等返回0
     */
    protected int compareByTime(UserRecord h1, UserRecord h2) {
        // For example, 200 against 100 gives 1. Two comparisons avoid squeezing a long difference
        // into the int result.
        return h1.getLastLoginTime() > h2.getLastLoginTime() ? 1
                : ((h1.getLastLoginTime() < h2.getLastLoginTime()) ? -1 : 0);
    }

}
