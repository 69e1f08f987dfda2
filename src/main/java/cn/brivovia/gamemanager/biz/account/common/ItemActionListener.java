/*
 * One callback that receives an action code and a payload, both typed as Object.
 */
package cn.brivovia.gamemanager.biz.account.common;

public interface ItemActionListener {
    public void onAction(Object actionCode, Object data);
}
