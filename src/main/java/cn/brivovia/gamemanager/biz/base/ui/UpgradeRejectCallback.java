/*
 * Button handler for the up-to-date dialog; only the first button has an effect.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.SharedPreferences;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

class UpgradeRejectCallback implements cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback{

    UpgradeRejectCallback(UpgradeChecker checker)
    {
        upgrader = checker;
    }

    @Override
    public void onSecondButtonClick(boolean fChecked)
    {
    }

    @Override
    public void onFirstButtonClick(boolean fChecked)
    {
        // Stores the current time under both the reject key and the last-check key, committing
        // after each put. The two clock reads can differ by a millisecond or so.
        SharedPreferences.Editor editor = BrivoViaClientApplication.instance().getPreferences().edit();
        editor.putLong("pref_last_reject_upgrade_timestamp", System.currentTimeMillis()).commit();
        editor.putLong("pref_last_check_version_timestamp", System.currentTimeMillis()).commit();
    }

    final UpgradeChecker upgrader;
}
