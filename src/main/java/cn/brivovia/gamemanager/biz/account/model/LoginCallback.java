/*
 * Callback that receives an Integer result code and an untyped data object.
 */
package cn.brivovia.gamemanager.biz.account.model;

public interface LoginCallback {
    void onResult(Integer resultCode, Object data);
}
