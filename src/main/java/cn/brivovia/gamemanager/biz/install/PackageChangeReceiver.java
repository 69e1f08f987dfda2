/*
 * Dispatches package broadcasts. An install schedules InstallDialogHelper's check and runs a
 * PackageAddedTask. A plain removal runs a PackageRemovedTask, while a removal that is part of an
 * update only drops the package's extracted-data preference.
 */
package cn.brivovia.gamemanager.biz.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

class PackageChangeReceiver extends BroadcastReceiver {
	final ReceiverRegistrar registrar;

	PackageChangeReceiver(ReceiverRegistrar registrar) {
		this.registrar = registrar;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		// The package name is the scheme-specific part of the package: URI that the filter
		// requires.
		String pkgName = intent.getData().getSchemeSpecificPart();
		Logger.debug("pkgName:" + pkgName);

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			InstallDialogHelper.scheduleCheck(ctx.getApplicationContext(),
					pkgName);
			TaskExecutor.execute(new PackageAddedTask(this, pkgName));
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// An update: the game stays installed; only the extracted-data flag is removed.
				registrar.app.getPreferences().edit().remove("pref_extracted_data_package_" + pkgName).commit();
			} else {
				TaskExecutor.execute(new PackageRemovedTask(this, pkgName));
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
		}
	}
}
