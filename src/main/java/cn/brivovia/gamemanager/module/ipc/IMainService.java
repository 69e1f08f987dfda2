/*
 * Binder interface served by the background process for synchronous calls from the foreground,
 * reached through ForegroundMessenger.getRemoteService. It covers installed-game lookups, typed
 * get and put on the application preferences where each getter returns its given default for an
 * absent key, a parameter lookup by key, and typed access to a separate key-value store for game
 * data. Every method can throw RemoteException because the call crosses processes.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;

import java.util.Map;

public interface IMainService extends IInterface {

	Map getInstalledGames() throws RemoteException;
	
	public InstalledGameInfo getInstalledGame(String pkgName) throws RemoteException;

	public void putString2(String key, String val) throws RemoteException;

	public String getString2(String key, String def) throws RemoteException;

	public void putLong2(String key, long val) throws RemoteException;

	public long getLong2(String key, long def) throws RemoteException;

	public void putInt2(String key, int val) throws RemoteException;

	public int getInt2(String key, int def) throws RemoteException;

	public void putBoolean2(String key, boolean val) throws RemoteException;

	public boolean getBoolean2(String key, boolean def) throws RemoteException;

	public void putFloat2(String key, float val) throws RemoteException;

	public float getFloat2(String key, float def) throws RemoteException;

	public void commitPreferences() throws RemoteException;

	public void removePreference(String key) throws RemoteException;
	
	public boolean commitNow() throws RemoteException;
	
	public String lookupValue(String key) throws RemoteException;
	
	public void clearPreferences() throws RemoteException;

	public void putGameInt(String key, int value) throws RemoteException;
	
	public void putGameString(String key, String value) throws RemoteException;
	
	public boolean getGameBoolean(String key, boolean defValue) throws RemoteException;
	
	public int getGameInt(String key, int defValue) throws RemoteException;
	
	public String getGameString(String key, String defValue) throws RemoteException;
	
	public void putGameBoolean(String key, boolean value) throws RemoteException;

}
