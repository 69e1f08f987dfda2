/*
 * Button handler for the new-version dialog: the second button starts the download and the first
 * declines it.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.SharedPreferences;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;

class UpgradeDialogCallback implements cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback {

    UpgradeDialogCallback(UpgradeChecker checker)
    {
        upgrader = checker;
    }

    @Override
    public void onSecondButtonClick(boolean fChecked)
    {
        // Acts only while the dialog still carries a URL tag; with a null tag the press does
        // nothing.
        if(upgrader.confirmDialog.getTitleTag() != null)
        {
            String appUrl = (String)upgrader.confirmDialog.getTitleTag();
            upgrader.startUpgradeService(appUrl);
        }
    }

    @Override
    public void onFirstButtonClick(boolean fChecked)
    {
        // Records the decline time and the check time from two separate clock reads, committing
        // each one synchronously. It then counts the same cancel event as UpgradeCancelListener.
        SharedPreferences.Editor editor = BrivoViaClientApplication.instance().getPreferences().edit();
        editor.putLong("pref_last_reject_upgrade_timestamp", System.currentTimeMillis()).commit();
        editor.putLong("pref_last_check_version_timestamp", System.currentTimeMillis()).commit();
        StatReporter.getInstance().countStat((new StringBuilder("btn_cancel`zcgxdhk`")).append(InstalledPackageUtil.getVersionName(upgrader.context)).append("`").toString());
    }

    final UpgradeChecker upgrader;
}
