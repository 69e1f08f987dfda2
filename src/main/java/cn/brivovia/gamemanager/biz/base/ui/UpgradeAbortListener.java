/*
 * Cancel listener attached when showLatestVersionDialog creates the dialog. On cancel it aborts
 * the checker's upgradeRequest and does nothing when that field is null.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.DialogInterface;

class UpgradeAbortListener implements android.content.DialogInterface.OnCancelListener
{

    UpgradeAbortListener(UpgradeChecker checker)
    {
        upgrader = checker;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        if(upgrader.upgradeRequest != null)
            upgrader.upgradeRequest.abort();
    }

    final UpgradeChecker upgrader;
}
