/*
 * Empty Serializable type; SessionState.loginType is declared with it.
 */
package cn.brivovia.gamemanager.biz.account.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
}
