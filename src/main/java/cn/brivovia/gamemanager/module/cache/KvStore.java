/*
 * A key-value facade that either forwards each read and write to the main service over IPC or
 * keeps values in a process-local KvMap; the choice is made once in the constructor. With IPC, a
 * missing service or a RemoteException makes writes do nothing and reads return the caller's
 * default. Without IPC, values last only as long as this instance and each access is logged.
 */
package cn.brivovia.gamemanager.module.cache;

import android.os.RemoteException;

import cn.brivovia.gamemanager.module.ipc.ForegroundMessenger;
import cn.brivovia.gamemanager.module.ipc.IMainService;
import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 缓存在 基于ipc机制内存中的数据，存储了一些公用的数据。
 */
public class KvStore {

    /**
     * Fixed at construction and checked by every method, so one instance never mixes the remote
     * and local stores.
     */
    private boolean useIpc;
    private KvMap localStore;

    public KvStore(boolean useIpc) {
        this.useIpc = useIpc;
        localStore = new KvMap();
    }

    public void putString(String key, String value) {
        if (useIpc) {
            // With a null service the write is dropped, with no signal to the caller.
            IMainService service = ForegroundMessenger.getRemoteService();
            if (service != null) {
                try {
                    service.putGameString(key, value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.debug(String.format("KV>>> putKValueInt key:%s, value:%s", key, value));
            localStore.putString(key, value);
        }
    }

    public void putInt(String key, int value) {
        if (useIpc) {
            IMainService service = ForegroundMessenger.getRemoteService();
            if (service != null) {
                try {
                    service.putGameInt(key, value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.debug(String.format("KV>>> putKValueInt key:%s, value:%d", key, value));
            // The int is boxed to Integer, which KvMap.getInt later casts back.
            localStore.putInt(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        if (useIpc) {
            IMainService service = ForegroundMessenger.getRemoteService();
            if (service != null) {
                try {
                    service.putGameBoolean(key, value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.debug(String.format("KV>>> putKValueInt key:%s, value:%s", key, value));
            localStore.putBoolean(key, value);
        }
    }

    public String getString(String key, String defaultValue) {
        if (useIpc) {
            IMainService service = ForegroundMessenger.getRemoteService();
            if (service != null) {
                try {
                    // The remote result replaces the default only when the call succeeds; with no
                    // service or on failure, the caller's default comes back unchanged.
                    defaultValue = service.getGameString(key, defaultValue);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String value = localStore.getString(key, defaultValue);
            Logger.debug(String.format("KV>>> getKValueString key:%s, defaultValue:%s, value:%s", key, defaultValue, value));
            // The local lookup already applies the default, so this is the stored value or
            // defaultValue.
            defaultValue = value;
        }

        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (useIpc) {
            IMainService service = ForegroundMessenger.getRemoteService();
            if (service != null) {
                try {
                    defaultValue = service.getGameInt(key, defaultValue);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {

            int value = localStore.getInt(key, defaultValue);
            Logger.debug(String.format("KV>>> getKValueString key:%s, defaultValue:%d, value:%d", key, defaultValue, value));
            defaultValue = value;
        }

        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (useIpc) {
            IMainService service = ForegroundMessenger.getRemoteService();
            if (service != null) {
                try {
                    defaultValue = service.getGameBoolean(key, defaultValue);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // KvMap returns either the stored Boolean or the boxed default, so the unboxing here
            // never meets null.
            boolean value = localStore.getBoolean(key, defaultValue);
            Logger.debug(String.format("KV>>> getKValueString key:%s, defaultValue:%s, value:%s", key, defaultValue, value));
            defaultValue = value;
        }

        return defaultValue;
    }
}
