package cn.brivovia.gamemanager.app;

import cn.brivovia.gamemanager.biz.install.ReceiverRegistrar;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.cache.ExpiringCache;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.request.RequestFactory;

class AppInitTask implements Runnable {
    final BrivoViaClientApplication app;

    AppInitTask(BrivoViaClientApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        synchronized (BrivoViaClientApplication.initLock) {
            app.initStarted = true;

            app.expiringCache = new ExpiringCache(102400);
            app.expiringCache.trimDatabase();
            if (app.isMainProcess) {
                app.initComponents();
                app.initServices();
                app.initData();

            } else {
                app.autostartService(true);
                app.receiverRegistrar = new ReceiverRegistrar();
                app.receiverRegistrar.registerReceivers();
            }
        }

        if (app.isMainProcess) {
            app.loadConfig();
            app.loadCache();
            app.checkUpdates();
            app.checkSplash();
            app.checkTemplate();
            app.checkNotices();
            app.registerObservers();
            app.applyStartupConfig(app.startupConfig);
            TaskExecutor.execute(new QuickDownloadScanTask(this));

            Logger.debug("start get index page data");
            app.getRequestManager().sendRequest(RequestFactory.createPollRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createSyncRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createQueryRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createCheckRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createReportRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createUploadRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createFetchRequest(), app);
            app.getRequestManager().sendRequest(RequestFactory.createSubmitRequest(), app);
        } else {
            app.registerObservers();

            app.initBackgroundTasks();
            app.initDownloadQueue();
            app.initNotifications();

            app.notifyManager.start();
            app.notifyManager.refresh();
        }
    }
}
