/*
 * Finishes the message box activity whenever its dialog is dismissed, by a button, by back, or
 * from code.
 */
package cn.brivovia.gamemanager.activity;

import android.content.DialogInterface;

/**
 * 对话框消失事件完成侦听器
 */
class MessageBoxDismissFinisher implements DialogInterface.OnDismissListener {

    final MessageBoxActivity activity;

    MessageBoxDismissFinisher(MessageBoxActivity messageBoxActivity) {
        activity = messageBoxActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
