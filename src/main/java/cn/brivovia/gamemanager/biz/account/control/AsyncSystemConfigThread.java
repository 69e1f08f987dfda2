/*
 * Runs the system-config request on a background thread, then fires and clears any pending
 * callback to wake a waiting caller.
 */
package cn.brivovia.gamemanager.biz.account.control;

final class AsyncSystemConfigThread extends Thread {
	AsyncSystemConfigThread(String name) {
		super(name);
	}

	@Override
	public void run() {
		SystemConfigCtrl.requestSystemConfig();
		if (SystemConfigCtrl.pendingCallback != null) {
			SystemConfigCtrl.pendingCallback.onResult(-2, true);
			SystemConfigCtrl.pendingCallback = null;
		}
	}
}
