/*
 * Two login kinds as plain constants with no attached data.
 */
package cn.brivovia.gamemanager.biz.account.common;

public enum LoginType {
	DEFAULT_LOGIN, WEB_LOGIN
}
