/*
 * Holds the server URL that the request helpers post to; empty until set.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

public class AppState {

	public static String serverUrl = "";

}
