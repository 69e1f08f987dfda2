/*
 * Runs about a second after a session ends and shows NetworkToast with the game's name and its
 * WiFi and 2G/3G traffic. Clicking the toast runs JumpToGamesListener.
 */
package cn.brivovia.gamemanager.biz.traffic;

import cn.brivovia.gamemanager.biz.util.NetworkToast;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.TrafficRecord;

class TrafficNotifyTask implements Runnable {
    final TrafficMonitor monitor;
    final String pkgName;
    final TrafficRecord record;

    TrafficNotifyTask(TrafficMonitor monitor, String pkgName, TrafficRecord record) {
        this.monitor = monitor;
        this.pkgName = pkgName;
        this.record = record;
    }

    @Override
    public void run() {
        // The name falls back to the package name when the package is no longer installed;
        // otherwise it follows the same label rule as the list rows.
        CharSequence gameName = pkgName;
        InstalledGameInfo info = monitor.app.getUpgradeAppManager().getInstalledGame(pkgName);
        if (info != null) {
            if (info.gameId > 0) {
                gameName = info.label;
            } else {
                gameName = info.getAppLabel(monitor.app.getPackageManager());
            }
        }

        String wifi = TrafficMonitor.formatTraffic(record.wifi).toString();
        String gprs = TrafficMonitor.formatTraffic(record.gprs).toString();
        NetworkToast.showNetworkToast(gameName, wifi, gprs, new JumpToGamesListener(this));
    }
}
