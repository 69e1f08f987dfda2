/*
 * Handles the self-upgrade prompt: the second button counts a stat tagged with the version name
 * and starts downloading the upgrade URL, and the first closes the main activity.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.biz.n.StatReporter;

/**
 * 自我升级回调
 */
class SelfUpgradeCallback implements MessageBoxCallback {

    final String versionName;
    final String downloadUrl;
    final MainActivity activity;

    SelfUpgradeCallback(MainActivity mainActivity, String versionName, String downloadUrl) {
        activity = mainActivity;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onSecondButtonClick(boolean isSecond) {
        StatReporter.getInstance().countStat("btn_selfupgrade`qzgxdhk`" + versionName + "`");
        activity.downloadUpgrade(downloadUrl);
    }

    @Override
    public void onFirstButtonClick(boolean isFirst) {
        // Declining the upgrade finishes the activity instead of continuing.
        activity.finish();
    }
}
