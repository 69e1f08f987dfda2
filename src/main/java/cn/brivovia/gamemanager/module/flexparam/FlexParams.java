/*
 * Static store of flexible parameter strings, with typed getters over it. FlexParamSync fills the
 * map by calling clearValues and then putValue. Readers in the main process instead query a remote
 * IMainService, while other processes read the local map. Map access and remote lookups all run
 * under one lock.
 */
package cn.brivovia.gamemanager.module.flexparam;

import android.os.RemoteException;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.ipc.ForegroundMessenger;
import cn.brivovia.gamemanager.module.ipc.IMainService;

import java.util.HashMap;

/**
 * 获取弹性参数所调用的接口类
 */
public class FlexParams{

    private static HashMap cache = new HashMap(0);
    private static final Object lock =new Object();

    protected static void putValue(String key, String value) {
        synchronized (lock) {
            cache.put(key, value);
        }
    }

    protected static void clearValues() {
        synchronized (lock) {
            cache.clear();
        }
    }

    /**
     * Returns null when the key is absent, when the proxy is unavailable or when the remote call
     * fails. The lock is held for the whole remote call, so other readers and writers wait on it.
     */
    private static String readValue(String key) {
        String value = null;

        synchronized (lock) {
            if (BrivoViaClientApplication.instance().isMainProcess()) {
                // 从后台进程获取参数值
                IMainService proxy = ForegroundMessenger.getRemoteService();

                if (proxy != null) {
                    try {
                        value = proxy.lookupValue(key);
                    } catch (RemoteException localRemoteException) {
                        Logger.error("get flex value, RemoteException");
                    }
                } else {
                    Logger.error("get flex value, get back process proxy fail, key: " + key);
                }
            } else {

                value = (String) cache.get(key);
            }

            return value;
        }
    }

    public static String getString(String key) {
        return readValue(key);
    }

    /**
     * Parses through double and truncates, so "3.7" gives 3, "-2.9" gives -2 and "1e3" gives 1000.
     * Null or non-numeric text returns defaultValue after a warning.
     */
    public static int getInt(String key, int defaultValue) {
        String value = readValue(key);
        if (null != value) {
            try {
                defaultValue = (int) Double.parseDouble(value);
                return defaultValue;
            } catch (NumberFormatException e) {
                Logger.warn("could not format the value to int : " + value);
            }
        }
        Logger.warn("return default int value now: " + defaultValue);
        return defaultValue;
    }

    /**
     * Follows the same parsing and fallback rules as getInt, with a long result.
     */
    public static long getLong(String key, long defaultValue) {
        String value = readValue(key);
        if (null != value) {
            try {
                defaultValue = (long) Double.parseDouble(value);
                return defaultValue;
            } catch (NumberFormatException e) {
                Logger.warn("could not format the value to int : " + value);
            }
        }
        Logger.warn("return default int value now: " + defaultValue);
        return defaultValue;
    }

}
