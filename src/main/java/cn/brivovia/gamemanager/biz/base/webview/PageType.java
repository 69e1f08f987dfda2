/*
 * Distinguishes normal pages from dialog pages; BaseWebPage defaults to TYPE_NORMAL.
 */
package cn.brivovia.gamemanager.biz.base.webview;

public enum PageType {
    TYPE_NORMAL,
    TYPE_DIALOG
}
