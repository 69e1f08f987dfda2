/*
 * A Runnable queued by InstallDialogHelper.scheduleCheck; it asks InstallDialogHelper to show the
 * framework install prompt for the package only when the Google framework is not installed.
 */
package cn.brivovia.gamemanager.biz.install;

import android.content.Context;

import cn.brivovia.gamemanager.lib.util.GoogleFrameworkUtils;

final class PackageCheckTask implements Runnable {
	
	final Context context;
	final String packageName;
	
	PackageCheckTask(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void run() {
        if (!GoogleFrameworkUtils.isFrameworkInstalled(context)) {
            InstallDialogHelper.showInstallDialog(context, packageName);
        }
	}
}
