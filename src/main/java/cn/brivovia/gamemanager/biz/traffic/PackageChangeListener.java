/*
 * Receives foreground-app switches from the tracker and turns each one into a finish-then-start
 * pair of calls on TrafficMonitor; reported durations are ignored.
 */
package cn.brivovia.gamemanager.biz.traffic;

import cn.brivovia.gamemanager.biz.base.timer.Tracker;
import cn.brivovia.gamemanager.module.logging.Logger;

public class PackageChangeListener extends Tracker {

    final TrafficMonitor monitor;

    public PackageChangeListener(TrafficMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void reportText(String curPackageName, String prePackageName, String noticeText) {
        // The order matters: TrafficMonitor keeps a single current record, so starting first would
        // replace the previous app's record before it was saved.
        Logger.debug("aCurPackageName: " + curPackageName + " aPrePackageName: " + prePackageName);

        // 先结算上一次使用的包名的流量
        monitor.finishTracking(prePackageName, noticeText);

        // 开始统计当前新启动的包名的流量
        monitor.startTracking(curPackageName);
    }

    @Override
    public void reportDuration(String pkgName, long startTime, long endTime) {
    }
}
