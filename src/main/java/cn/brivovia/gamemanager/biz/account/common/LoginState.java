/*
 * Seven account lifecycle constants; the enum carries no fields or behaviour.
 */
package cn.brivovia.gamemanager.biz.account.common;

public enum LoginState {
	UNINITED, INITING, INITED, UNLOGINED, LOGINING, LOGINED, UPDATE_NICKNAME
}
