/*
 * Upgrade dialog buttons, each counting a stat tagged with the version: the first records the
 * rejection time in preferences, the second starts the upgrade service with url.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.base.ui.DialogButtonListener;
import cn.brivovia.gamemanager.biz.n.StatReporter;

class UpgradeDialogListener implements DialogButtonListener {
    final MainActivity activity;
    final String version;
    final String url;

    UpgradeDialogListener(MainActivity paramMainActivity, String paramString1, String paramString2) {
        this.activity = paramMainActivity;
        this.version = paramString1;
        this.url = paramString2;
    }

    @Override
    public void onFirstButtonClick(boolean isCheck) {
        StatReporter.getInstance().countStat("btn_cancel`zcgxdhk`" + this.version + "`");
        // Stores the rejection time in milliseconds; commit writes it synchronously before
        // returning.
        this.activity.app.getPreferences().edit().putLong("pref_last_reject_upgrade_timestamp",
                System.currentTimeMillis()).commit();
    }

    @Override
    public void onSecondButtonClick(boolean isCheck) {
        StatReporter.getInstance().countStat("btn_selfupgrade`zcgxdhk`" + this.version + "`");
        // The url given at construction is passed unchanged to startUpgradeService.
        this.activity.startUpgradeService(this.url);
    }
}
