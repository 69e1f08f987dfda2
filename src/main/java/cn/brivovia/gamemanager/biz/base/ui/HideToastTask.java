/*
 * Removes a QueuedToast's window view when run; removeView does nothing if the view is not
 * attached.
 */
package cn.brivovia.gamemanager.biz.base.ui;

class HideToastTask implements Runnable {
	final QueuedToast toast;
	
	HideToastTask(QueuedToast toast) {
		this.toast = toast;
	}

	public void run() {
		if (toast.windowManager != null)
			toast.removeView();
	}
}
