/*
 * Turns each IMainService call into a Binder transaction whose code is FIRST_CALL_TRANSACTION plus
 * the method's position in METHODS, so both processes must use the same array. The proxy writes
 * the interface token and at most two arguments with writeValue. onTransact checks the token,
 * reads at most two values back, dispatches by method name and replies with a no-exception marker
 * and the result, which is null for void methods. Reordering, inserting or removing a METHODS
 * entry shifts the codes and breaks any peer built with the old list.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;

import java.util.Map;

/**
 * Binder side of {@link IMainService}: the background process's binder extends this; the
 * foreground gets an IMainService from {@link #asInterface}, the binder itself in the same
 * process or a proxy that sends each call as a transaction.
 */
public abstract class BackProcProxyStub extends Binder implements IMainService {

    /**
     * Token the proxy writes and enforceInterface checks; it is also the key queryLocalInterface
     * looks up, so both sides must agree on it character for character.
     */
    private static final String DESCRIPTOR = "cn.brivovia.gamemanager.module.ipc.IMainService";

    /** Transaction codes, one per IMainService method, in this order. */
    private static final String[] METHODS = {"getInstalledGames", "getInstalledGame", "putString2", "getString2",
            "putLong2", "getLong2", "putInt2", "getInt2", "putBoolean2", "getBoolean2", "putFloat2", "getFloat2",
            "commitPreferences", "removePreference", "commitNow", "lookupValue", "clearPreferences", "putGameInt",
            "putGameString", "getGameBoolean", "getGameInt", "getGameString", "putGameBoolean"};

    /**
     * attachInterface registers this object under DESCRIPTOR, which lets asInterface in the same
     * process return it directly without any parceling.
     */
    public BackProcProxyStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder yields null, so callers must check. A binder from this process gives back the
     * implementation itself, and its methods then run directly on the caller's thread; any other
     * binder gets a Proxy whose calls each become a blocking transact.
     */
    public static IMainService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IMainService) {
            return (IMainService) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        // The stub serves as its own binder.
        return this;
    }

    /**
     * Linear search over the 23 names on every call; for example, getInstalledGame at index 1
     * gives FIRST_CALL_TRANSACTION + 1. An unknown name throws IllegalArgumentException in the
     * sending process, before anything is sent.
     */
    private static int code(String method) {
        for (int i = 0; i < METHODS.length; i++) {
            if (METHODS[i].equals(method)) {
                return FIRST_CALL_TRANSACTION + i;
            }
        }
        throw new IllegalArgumentException(method);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes outside the table, such as Binder's own interface or dump transactions, fall
        // through to the default handling in Binder.
        int index = code - FIRST_CALL_TRANSACTION;
        if (index < 0 || index >= METHODS.length) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the token differs, so a transaction meant for another
        // interface is rejected before any argument is read.
        data.enforceInterface(DESCRIPTOR);
        // Passed to readValue so that Parcelable or Serializable values can be rebuilt in this
        // process.
        ClassLoader cl = getClass().getClassLoader();
        // Arguments are read by position, at most two. When a call sends fewer, dataAvail is 0 and
        // the rest stay null. readValue returns the boxed type that writeValue recorded, so an int
        // sent as Integer comes back as Integer, which the casts below rely on.
        Object a = data.dataAvail() > 0 ? data.readValue(cl) : null;
        Object b = data.dataAvail() > 0 ? data.readValue(cl) : null;
        Object result = null;
        // Dispatch is by name rather than by code. The default branch serves the last entry,
        // putGameBoolean, because the index is already checked to lie within the table.
        switch (METHODS[index]) {
            case "getInstalledGames": result = getInstalledGames(); break;
            case "getInstalledGame": result = getInstalledGame((String) a); break;
            case "putString2": putString2((String) a, (String) b); break;
            case "getString2": result = getString2((String) a, (String) b); break;
            case "putLong2": putLong2((String) a, (Long) b); break;
            case "getLong2": result = getLong2((String) a, (Long) b); break;
            case "putInt2": putInt2((String) a, (Integer) b); break;
            case "getInt2": result = getInt2((String) a, (Integer) b); break;
            case "putBoolean2": putBoolean2((String) a, (Boolean) b); break;
            case "getBoolean2": result = getBoolean2((String) a, (Boolean) b); break;
            case "putFloat2": putFloat2((String) a, (Float) b); break;
            case "getFloat2": result = getFloat2((String) a, (Float) b); break;
            case "commitPreferences": commitPreferences(); break;
            case "removePreference": removePreference((String) a); break;
            case "commitNow": result = commitNow(); break;
            case "lookupValue": result = lookupValue((String) a); break;
            case "clearPreferences": clearPreferences(); break;
            case "putGameInt": putGameInt((String) a, (Integer) b); break;
            case "putGameString": putGameString((String) a, (String) b); break;
            case "getGameBoolean": result = getGameBoolean((String) a, (Boolean) b); break;
            case "getGameInt": result = getGameInt((String) a, (Integer) b); break;
            case "getGameString": result = getGameString((String) a, (String) b); break;
            default: putGameBoolean((String) a, (Boolean) b); break;
        }
        // The no-exception marker must come before the value, because the proxy calls
        // readException before readValue. An exception thrown above skips both writes.
        reply.writeNoException();
        // Void methods reply with null, which their proxy wrappers discard.
        reply.writeValue(result);
        return true;
    }

    /** Sends IMainService calls to a binder in another process. */
    private static final class Proxy implements IMainService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Both parcels come from the pool and are recycled in the finally block, even when code,
         * transact or readException throws. Flags 0 make the transaction synchronous, so the call
         * waits for the reply.
         */
        private Object call(String method, Object... args) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                for (Object arg : args) {
                    data.writeValue(arg);
                }
                remote.transact(code(method), data, reply, 0);
                // Rethrows in this process an exception the stub wrote into the reply, before any
                // result is read.
                reply.readException();
                return reply.readValue(getClass().getClassLoader());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Each wrapper passes its arguments in declaration order, so the first becomes a and the
         * second becomes b in onTransact.
         */
        public Map getInstalledGames() throws RemoteException { return (Map) call("getInstalledGames"); }
        public InstalledGameInfo getInstalledGame(String pkgName) throws RemoteException { return (InstalledGameInfo) call("getInstalledGame", pkgName); }
        public void putString2(String key, String val) throws RemoteException { call("putString2", key, val); }
        public String getString2(String key, String def) throws RemoteException { return (String) call("getString2", key, def); }
        /**
         * The varargs call boxes primitives, so long val travels as a Long, matching the (Long)
         * cast on the stub side; the other primitive wrappers work the same way with Integer,
         * Boolean and Float.
         */
        public void putLong2(String key, long val) throws RemoteException { call("putLong2", key, val); }
        public long getLong2(String key, long def) throws RemoteException { return (Long) call("getLong2", key, def); }
        public void putInt2(String key, int val) throws RemoteException { call("putInt2", key, val); }
        public int getInt2(String key, int def) throws RemoteException { return (Integer) call("getInt2", key, def); }
        public void putBoolean2(String key, boolean val) throws RemoteException { call("putBoolean2", key, val); }
        public boolean getBoolean2(String key, boolean def) throws RemoteException { return (Boolean) call("getBoolean2", key, def); }
        public void putFloat2(String key, float val) throws RemoteException { call("putFloat2", key, val); }
        public float getFloat2(String key, float def) throws RemoteException { return (Float) call("getFloat2", key, def); }
        public void commitPreferences() throws RemoteException { call("commitPreferences"); }
        public void removePreference(String key) throws RemoteException { call("removePreference", key); }
        public boolean commitNow() throws RemoteException { return (Boolean) call("commitNow"); }
        public String lookupValue(String key) throws RemoteException { return (String) call("lookupValue", key); }
        public void clearPreferences() throws RemoteException { call("clearPreferences"); }
        public void putGameInt(String key, int value) throws RemoteException { call("putGameInt", key, value); }
        public void putGameString(String key, String value) throws RemoteException { call("putGameString", key, value); }
        public boolean getGameBoolean(String key, boolean defValue) throws RemoteException { return (Boolean) call("getGameBoolean", key, defValue); }
        public int getGameInt(String key, int defValue) throws RemoteException { return (Integer) call("getGameInt", key, defValue); }
        public String getGameString(String key, String defValue) throws RemoteException { return (String) call("getGameString", key, defValue); }
        public void putGameBoolean(String key, boolean value) throws RemoteException { call("putGameBoolean", key, value); }
    }
}
