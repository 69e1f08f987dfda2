/*
 * Declares an empty public class with no fields or methods of its own.
 */
package cn.brivovia.gamemanager.biz.account.common;

public class AccountBase {

}
