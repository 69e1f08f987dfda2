/*
 * Background-process implementation of IMainService returned by BackProcMessenger.onBind, so
 * foreground calls run against the background process's application objects. Each method forwards
 * to the application singleton: installed-game queries to its installed-game manager, the methods
 * ending in 2 to its shared preferences, lookupValue to FlexParams, and the Game methods to its
 * key-value store. Preference writes open a fresh editor and commit synchronously, so the value is
 * stored before the call returns to the foreground.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.annotation.TargetApi;
import android.os.Build;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;

import java.util.Map;

public class MainBinder extends BackProcProxyStub  {

	@Override
	public Map getInstalledGames() {
		return BrivoViaClientApplication.instance().getInstalledGameManager().getInstalledGames();
	}
	
	@Override
	public InstalledGameInfo getInstalledGame(String pkgName){
		return BrivoViaClientApplication.instance().getInstalledGameManager().getInstalledGame(pkgName);
	}

	@Override
	public void putString2(String key, String val) {
		// commit blocks the binder thread until the write finishes, which lets the foreground read
		// the value right after this call.
		BrivoViaClientApplication.instance().getPreferences().edit().putString(key, val).commit();
	}

	@Override
	public String getString2(String key, String def) {
		return BrivoViaClientApplication.instance().getPreferences().getString(key, def);
	}

	@Override
	public void putInt2(String key, int val) {
		BrivoViaClientApplication.instance().getPreferences().edit().putInt(key, val).commit();
	}

	@Override
	public int getInt2(String key, int def) {
		return BrivoViaClientApplication.instance().getPreferences().getInt(key, def);
	}

	@Override
	public void putLong2(String key, long val) {
		BrivoViaClientApplication.instance().getPreferences().edit().putLong(key, val).commit();
	}

	@Override
	public long getLong2(String key, long def) {
		return BrivoViaClientApplication.instance().getPreferences().getLong(key, def);
	}

	@Override
	public void putBoolean2(String key, boolean val) {
		BrivoViaClientApplication.instance().getPreferences().edit().putBoolean(key, val).commit();
	}

	@Override
	public boolean getBoolean2(String key, boolean def) {
		return BrivoViaClientApplication.instance().getPreferences().getBoolean(key, def);
	}

	@Override
	public void putFloat2(String key, float val) {
		BrivoViaClientApplication.instance().getPreferences().edit().putFloat(key, val).commit();
	}

	@Override
	public float getFloat2(String key, float def) {
		return BrivoViaClientApplication.instance().getPreferences().getFloat(key, def);
	}

	@TargetApi(9)
	@Override
	public void commitPreferences() {
		// The editor here holds no changes; apply only exists from API 9, so older devices fall
		// back to commit.
		if (Build.VERSION.SDK_INT < 9){
			BrivoViaClientApplication.instance().getPreferences().edit().commit();
		} else {
			BrivoViaClientApplication.instance().getPreferences().edit().apply();
		}
	}

	@Override
	public void clearPreferences() {
		// Clears every key in these preferences, not only keys written through this binder.
		BrivoViaClientApplication.instance().getPreferences().edit().clear().commit();
	}
	
	@Override
	public boolean commitNow(){
		// Returns commit's success flag for an editor with no changes, letting callers learn
		// whether writing to storage succeeds.
		return BrivoViaClientApplication.instance().getPreferences().edit().commit();
	}

	@Override
	public void removePreference(String key) {
		BrivoViaClientApplication.instance().getPreferences().edit().remove(key).commit();
	}

	@Override
	public String lookupValue(String key) {
		return FlexParams.getString(key);
	}

	@Override
	public void putGameInt(String key, int value) {
		// Game values go through getKvStore rather than getPreferences, and persisting them is
		// left to that store.
		BrivoViaClientApplication.instance().getKvStore().putInt(key, value);
	}
	
	@Override
	public int getGameInt(String key, int defValue) {
		return BrivoViaClientApplication.instance().getKvStore().getInt(key, defValue);
	}
	
	@Override
	public void putGameString(String key, String value) {
		BrivoViaClientApplication.instance().getKvStore().putString(key, value);
	}
	
	@Override
	public String getGameString(String key, String value) {
		return BrivoViaClientApplication.instance().getKvStore().getString(key, value);
	}
	
	@Override
	public boolean getGameBoolean(String key, boolean defValue) {
		return BrivoViaClientApplication.instance().getKvStore().getBoolean(key, defValue);
	}
	
	@Override
	public void putGameBoolean(String key, boolean value) {
		BrivoViaClientApplication.instance().getKvStore().putBoolean(key, value);
	}

}
