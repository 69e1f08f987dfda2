/*
 * Chooses the toast icon: SUCCESS gives a tick, anything else the exclamation icon.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

public enum ToastStatus {
    SUCCESS, // 成功，显示的是一个对号
    ERROR // 错误，显示一个惊叹号
}
