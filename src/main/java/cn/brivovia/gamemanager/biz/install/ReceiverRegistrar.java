/*
 * Registers three receivers on the application for connectivity, package and media changes, giving
 * each this registrar so it can reach app. Each registerReceivers call creates and registers fresh
 * instances, and nothing here unregisters them.
 */
package cn.brivovia.gamemanager.biz.install;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

/**
 * 外部广播接收器注册。
 * 
 * 
 */
public class ReceiverRegistrar {

	private BroadcastReceiver packageReceiver;
	private BroadcastReceiver connectivityReceiver;
	private BroadcastReceiver mediaReceiver;

	/**
	 * Taken from the singleton when the registrar is built; the receivers reach it through their
	 * registrar field.
	 */
	BrivoViaClientApplication app = BrivoViaClientApplication.instance();

	public void registerReceivers() {
		connectivityReceiver = new NetworkStateReceiver(this);
		app.registerReceiver(connectivityReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));

		packageReceiver = new PackageChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a package: URI, and a filter with data schemes only matches
		// intents whose data uses one of them, so without this scheme none would arrive.
		filter.addDataScheme("package");
		app.registerReceiver(packageReceiver, filter);

		mediaReceiver = new MediaStateReceiver(this);
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		ifilter.addAction("android.intent.action.MEDIA_BUTTON");
		ifilter.addAction("android.intent.action.MEDIA_CHECKING");
		ifilter.addAction("android.intent.action.MEDIA_EJECT");
		ifilter.addAction("android.intent.action.MEDIA_MOUNTED");
		ifilter.addAction("android.intent.action.MEDIA_NOFS");
		ifilter.addAction("android.intent.action.MEDIA_REMOVED");
		ifilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		ifilter.addAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		ifilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
		ifilter.addAction("android.intent.action.MEDIA_SHARED");
		ifilter.addAction("android.intent.action.MEDIA_UNMOUNTABLE");
		ifilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		// Media broadcasts carry a file: URI for the mount point, and this scheme lets them match
		// in the same way as the package filter.
		ifilter.addDataScheme("file");
		app.registerReceiver(mediaReceiver, ifilter);
	}
}
