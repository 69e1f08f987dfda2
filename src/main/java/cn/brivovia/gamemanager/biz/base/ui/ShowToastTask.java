/*
 * Calls show on the given QueuedToast when ToastQueueRunnable posts this task to the UI thread.
 */
package cn.brivovia.gamemanager.biz.base.ui;

class ShowToastTask implements Runnable {
	final ToastQueueRunnable queueRunnable;
	final QueuedToast toast;

	ShowToastTask(ToastQueueRunnable toastQueueRunnable, QueuedToast newToast) {
		queueRunnable = toastQueueRunnable;
		toast = newToast;
	}

	public void run() {
		toast.show();
	}
}
