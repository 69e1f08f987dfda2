package cn.brivovia.gamemanager.biz.account.sync.store;

/**
 * 同步项
 */

class SyncItem {
    /** 0 or 1, selects which database the change is written to */
    public int type;
    /** insert or update */
    public String operation;

    public Object data;
}
