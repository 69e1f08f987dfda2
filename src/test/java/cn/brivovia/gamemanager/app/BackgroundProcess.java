package cn.brivovia.gamemanager.app;

import java.lang.reflect.Field;
import java.util.Map;

import cn.brivovia.gamemanager.biz.install.InstalledGameManager;
import cn.brivovia.gamemanager.biz.install.ReceiverRegistrar;
import cn.brivovia.gamemanager.module.cache.KvStore;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gamemanager.module.ipc.MainBinder;
import cn.brivovia.gamemanager.system.service.CheckService;

/**
 * Robolectric runs one process, while the manifest puts the download, push and IPC side in a
 * second one. The host plays that process's part on the same Application: what its onCreate and
 * AppInitTask run when it is not the main process, and the binder that the main process binds to.
 */
public final class BackgroundProcess {

    private BackgroundProcess() {
    }

    public static void start(final BrivoViaClientApplication app) {
        app.installedGameManager = new InstalledGameManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.startDownloadService();
                app.receiverRegistrar = new ReceiverRegistrar();
                app.receiverRegistrar.registerReceivers();
                CheckService.start(app);
                app.startTrafficMonitor();
                app.startPlayTimeMonitor();
                app.installedGameManager.scheduleRepeatingTasks();
                app.startNetManager();
                app.installedGameManager.initInstalledGameInfoList();
                app.getUpgradeAppManager().loadUpgradableApps();
            }
        }, "BackgroundProcess").start();
    }

    /**
     * The background process's MainBinder. There, flex values and game settings are that process's
     * own (FlexParams' cache, a KvStore without IPC); in this one process the app's own calls would
     * ask the binder again.
     */
    public static final class Binder extends MainBinder {
        private final KvStore games = new KvStore(false);

        @Override
        public String lookupValue(String key) {
            try {
                Field cache = FlexParams.class.getDeclaredField("cache");
                Field lock = FlexParams.class.getDeclaredField("lock");
                cache.setAccessible(true);
                lock.setAccessible(true);
                synchronized (lock.get(null)) {
                    return (String) ((Map<?, ?>) cache.get(null)).get(key);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void putGameInt(String key, int value) {
            games.putInt(key, value);
        }

        @Override
        public int getGameInt(String key, int defValue) {
            return games.getInt(key, defValue);
        }

        @Override
        public void putGameString(String key, String value) {
            games.putString(key, value);
        }

        @Override
        public String getGameString(String key, String value) {
            return games.getString(key, value);
        }

        @Override
        public boolean getGameBoolean(String key, boolean defValue) {
            return games.getBoolean(key, defValue);
        }

        @Override
        public void putGameBoolean(String key, boolean value) {
            games.putBoolean(key, value);
        }
    }
}
