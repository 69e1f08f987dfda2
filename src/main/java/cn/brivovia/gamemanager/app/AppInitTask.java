/*
 * Runs the application's startup work, split by whether the app is in its main process. While
 * holding the shared init lock it sets baseInitDone, builds and trims the expiring cache, and does
 * the setup that must finish before others proceed. After the lock is released it does the longer
 * work. The main process loads config, runs update checks, starts a quick-download scan on the
 * task executor and sends a batch of requests. The other process starts the monitors, the net
 * manager and the installed-game tasks.
 */
package cn.brivovia.gamemanager.app;

import cn.brivovia.gamemanager.biz.install.ReceiverRegistrar;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.cache.ExpiringCache;
import cn.brivovia.gamemanager.module.flexparam.FlexParamManager;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.request.RequestFactory;
import cn.brivovia.gamemanager.system.service.CheckService;

class AppInitTask implements Runnable {
    final BrivoViaClientApplication app;

    AppInitTask(BrivoViaClientApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        // Anyone who takes initLock after seeing baseInitDone finds the cache and the per-process
        // setup below already finished.
        synchronized (BrivoViaClientApplication.initLock) {
            // initBackground() waits for this flag, then for the lock held here.
            app.baseInitDone = true;

            // The cache is trimmed of stale database entries before any later step can use it.
            app.expiringCache = new ExpiringCache(102400);
            app.expiringCache.trimDatabase();
            // The main process brings the package DAO and download table up to date, while the
            // other process starts the download service, receivers and check service.
            if (app.mainProcess) {
                app.getPkgDao(true);
                app.upgradeDownloadListTable();
                app.updatePackageRecords();

            } else {
                app.startDownloadService();
                app.receiverRegistrar = new ReceiverRegistrar();
                app.receiverRegistrar.registerReceivers();
                CheckService.start(app);
            }
        }

        // Everything from here runs outside the lock, so threads waiting on initLock are not held
        // up by network or disk work.
        if (app.mainProcess) {
            FlexParamManager.init();
            app.cleanOldFiles();
            app.checkUpgradeVersion();
            app.checkSplashUpdate();
            app.checkTemplateUpdate();
            app.scheduleDeviceSpecs();
            app.reportRootState();
            // The scan runs on the executor so this thread can go straight on to the requests, and
            // the scan sets downloadReady when it is done.
            TaskExecutor.execute(new QuickDownloadScanTask(this));

            Logger.debug("start get index page data");
            // Each request passes app as the second argument to sendRequest.
            app.getRequestManager().sendRequest(RequestFactory.createPollRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createSyncRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createQueryRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createCheckRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createReportRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createUploadRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createFetchRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createSubmitRequest(), app);
        } else {
            // The background process keeps the installed games, the monitors and the assistant.
            app.startTrafficMonitor();

            app.startPlayTimeMonitor();
            app.installedGameManager.scheduleRepeatingTasks();
            app.startNetManager();

            // The installed-game list is loaded after the monitors and net manager have been
            // started.
            app.installedGameManager.initInstalledGameInfoList();
            app.getUpgradeAppManager().loadUpgradableApps();
        }
    }
}
