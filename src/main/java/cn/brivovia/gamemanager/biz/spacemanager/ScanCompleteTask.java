/*
 * Finishes an external storage scan: it refreshes list visibility, hides the loading view, updates
 * the tips and edit state, and enables long clicks. It then saves apkInfoCache to preferences and
 * marks the scan as finished.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.view.View;

class ScanCompleteTask implements Runnable {
	final ExternalStorageScanTask task;

	ScanCompleteTask(ExternalStorageScanTask swt) {
		task = swt;
	}

	@Override
	public void run() {
		task.controller.updateListVisibility();
		task.controller.loadingView.setVisibility(View.GONE);
		task.controller.updateTipsText();
		task.controller.updateEditEnabled();
		task.controller.downloadedListView.setLongClickable(true);
		// The preference write runs under the shared LOCK, so it cannot overlap other code that
		// holds the same lock.
		synchronized (SpaceManagerPkgsPage.LOCK) {
			task.controller.app
					.getPreferences()
					.edit()
					.putString("pre_key_apk_info_cache",
							task.controller.apkInfoCache.toString()).commit();
		}
		task.controller.scanFinished = true;
		task.controller.scanning = false;
	}
}
