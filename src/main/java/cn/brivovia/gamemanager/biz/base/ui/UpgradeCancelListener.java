/*
 * Cancel listener for the new-version dialog. It sends one statistics event built from a fixed
 * prefix, the installed version name and a closing backtick, e.g. version "2.1" gives
 * "btn_cancel`zcgxdhk`2.1`".
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.DialogInterface;

import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;

class UpgradeCancelListener implements android.content.DialogInterface.OnCancelListener {

    UpgradeCancelListener(UpgradeChecker checker)
    {
        upgrader = checker;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        StatReporter.getInstance().countStat((new StringBuilder("btn_cancel`zcgxdhk`")).append(InstalledPackageUtil.getVersionName(upgrader.context)).append("`").toString());
    }

    final UpgradeChecker upgrader;
}
