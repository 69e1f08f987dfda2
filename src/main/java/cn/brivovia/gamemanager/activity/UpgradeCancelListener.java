/*
 * Cancel listener for MainActivity's dialog that counts a cancel stat tagged with source, only
 * while the dialog's message tag is "UPGRADE".
 */
package cn.brivovia.gamemanager.activity;

import android.content.DialogInterface;

import cn.brivovia.gamemanager.biz.n.StatReporter;

class UpgradeCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;
    final String source;

    UpgradeCancelListener(MainActivity paramMainActivity, String paramString) {
        this.activity = paramMainActivity;
        this.source = paramString;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        // Calling equals on the literal means a null tag counts nothing instead of throwing.
        if ("UPGRADE".equals(this.activity.dialog.getMessageTag())) {
            StatReporter.getInstance().countStat("btn_cancel`zcgxdhk`" + this.source + "`");
        }
    }
}
