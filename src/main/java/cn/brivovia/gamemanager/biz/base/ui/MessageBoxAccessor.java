/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.brivovia.gamemanager.biz.base.ui;

class MessageBoxAccessor {

}
