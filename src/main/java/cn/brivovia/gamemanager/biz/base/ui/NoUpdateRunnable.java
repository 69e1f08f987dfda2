/*
 * Posted after an empty or failed version check: closes the loading dialog if it is open, then
 * shows the up-to-date dialog.
 */
package cn.brivovia.gamemanager.biz.base.ui;

class NoUpdateRunnable implements Runnable {

    NoUpdateRunnable(UpgradeChecker checker)
    {
        upgrader = checker;
    }

    @Override
    public void run()
    {
        upgrader.loadingDialog.dismissIfShowing();
        upgrader.showLatestVersionDialog();
    }

    final UpgradeChecker upgrader;
}
