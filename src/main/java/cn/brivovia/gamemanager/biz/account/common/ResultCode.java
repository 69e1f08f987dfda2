/*
 * Two outcome constants, SUCC and FAIL, with no attached data.
 */
package cn.brivovia.gamemanager.biz.account.common;

public enum ResultCode {
	SUCC, FAIL
}
