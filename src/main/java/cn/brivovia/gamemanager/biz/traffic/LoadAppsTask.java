/*
 * Loads the stored traffic records through TaskExecutor.execute and keeps only those whose package
 * is still an installed game. It then posts the filtered list to the main thread, where
 * UpdateAppListTask shows it.
 */
package cn.brivovia.gamemanager.biz.traffic;

import cn.brivovia.gamemanager.biz.upgrade.UpgradeAppManager;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.TrafficRecord;

import java.util.ArrayList;
import java.util.List;

class LoadAppsTask implements Runnable {
    final TrafficMonitorPage page;

    LoadAppsTask(TrafficMonitorPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        List monitorApps = page.recordService.listMonitorApps();
        List list = new ArrayList();
        UpgradeAppManager dataService = page.app.getUpgradeAppManager();
        for (Object monitorApp : monitorApps) {
            if (dataService.getInstalledGame(((TrafficRecord) monitorApp).pkgName) != null) {
                list.add(monitorApp);
            }
        }
        // The filtered copy is what gets posted, so the source list is emptied once it has been
        // copied.
        monitorApps.clear();
        TaskExecutor.postToMainThread(new UpdateAppListTask(this, list));
    }
}
