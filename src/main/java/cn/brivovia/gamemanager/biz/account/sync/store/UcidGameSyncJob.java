/*
 * Supplies SyncBase hooks for the LoginInfo records kept by AccountGameDao. initHistory loads
 * category 0 into sourceList and category 1 into targetList, or sets targetList to null when the
 * secondary database is unavailable. Records match when account and status agree and are ordered
 * by expire time. applyChanges inserts or updates each SyncItem's LoginInfo in the category
 * opposite its type number.
 */
package cn.brivovia.gamemanager.biz.account.sync.store;

import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.core.model.LoginInfo;

import java.util.ArrayList;

public class UcidGameSyncJob extends SyncBase {

    private AccountGameDao dao = SingletonProvider.getUserStore();

    @Override
    protected int compare(Object e1, Object e2) {
       return compareByGameId(
               (LoginInfo)e1,
               (LoginInfo)e2);
    }
    
    @Override
    protected boolean matches(Object e1, Object e2) {
        return isSameUcidGameId(
                (LoginInfo)e1,
                (LoginInfo)e2);
    }

    @Override
    protected void initHistory() {
        sourceList = dao.queryAccounts(0);
        // 判断第二个数据库是否可用
        if (dao.isSecondaryAvailable()) {
            targetList = dao.queryAccounts(1);
        } else {
            targetList = null;
        }
    }

    /**
     * 把操作应用到sourceList, targetList
     */
    @Override
    protected void applyChanges(ArrayList diffList) {
        AccountLog.debug("Sync2xUcidGameid", "doSyncJob", "differ set size:" + diffList.size());
        // Type 0 is written to category 1 and type 1 to category 0. Other types, and operations
        // other than insert or update, are skipped.
        for (int i = 0; i < diffList.size(); i++) {
            SyncItem r = (SyncItem)diffList.get(i);

            if (r.operation.equals("insert")) {
                
                if (r.type == 0) {
                    dao.insertAccount(
                            (LoginInfo)r.data,
                            1);
                } else if (r.type == 1) {
                    dao.insertAccount(
                            (LoginInfo)r.data,
                            0);
                }
                
            } else if (r.operation.equals("update")) {
                
                if (r.type == 0) {
                    dao.updateAccount(
                            (LoginInfo)r.data,
                            1);
                } else if (r.type == 1) {
                    dao.updateAccount(
                            (LoginInfo)r.data,
                            0);
                }
                
            }
        }
    }
    
    /**
     * 判断当前是否是同一条记录
     */
    protected boolean isSameUcidGameId(LoginInfo h1, LoginInfo h2) {
        // One account carrying a different status therefore counts as a separate entry.
        return h1.getAccount().equals(
                h2.getAccount())
                && h1.getStatus() == h2.getStatus();
    }

    /**
     * 比较两条记录时间先后
     * 
     * @return h1的时间比h2大返回1，小返回-1，相等返回0
     */
    protected int compareByGameId(LoginInfo h1, LoginInfo h2) {
        // Orders by getExpireTime; for example, 500 against 300 gives 1. Two comparisons avoid
        // squeezing a long difference into the int result.
        return h1.getExpireTime() > h2.getExpireTime() ? 1
                : ((h1.getExpireTime() < h2.getExpireTime()) ? -1 : 0);
    }

}
