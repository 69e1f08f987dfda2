package cn.brivovia.gamemanager.biz.base.ui;

/**
 * The two-button dialog callback under the name the activity's listeners use; the same type as
 * MessageBoxCallback.
 */
public interface DialogButtonListener extends MessageBoxCallback {
}
