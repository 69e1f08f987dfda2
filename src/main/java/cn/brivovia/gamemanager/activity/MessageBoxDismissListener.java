/*
 * On dialog dismissal, forwards any pending download record from the activity's intent to the
 * foreground messenger, then finishes the activity.
 */
package cn.brivovia.gamemanager.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

/**
 * 对话框消失侦听器
 */
class MessageBoxDismissListener implements DialogInterface.OnDismissListener {

    final MessageBoxActivity activity;
    final BrivoViaClientApplication application;

    MessageBoxDismissListener(MessageBoxActivity messageBoxActivity, BrivoViaClientApplication application) {
        activity = messageBoxActivity;
        this.application = application;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Bundle extras = activity.pendingIntent.getBundleExtra("extra_bundle");
        // Without extra_bundle nothing is sent; a bundle without download_record still sends
        // message 20007 with a null record.
        if (extras != null) {
            DownloadRecord pendingRecord = extras.getParcelable("download_record");
            application.getForegroundMessenger().sendParcelable(20007, pendingRecord);
        }
        // Finish runs after the send, whether or not a record was found.
        activity.finish();
    }
}
