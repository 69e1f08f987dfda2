/*
 * Runs five seconds after the popup shows. It stops if the activity is null or finishing.
 * Otherwise it dismisses the popup and schedules PopupRecheckRunnable three seconds later,
 * printing any exception.
 */
package cn.brivovia.gamemanager.biz.base.ui;

class PopupAutoDismissRunnable implements Runnable {
	PopupAutoDismissRunnable(DownloadPopupWindow window) {
		popup = window;
	}

	@Override
	public void run() {
		if (popup.anchorActivity == null || popup.anchorActivity.isFinishing())
			return;
		try {
			popup.dismiss();
			popup.handler.postDelayed(new PopupRecheckRunnable(this), 3000L);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	final DownloadPopupWindow popup;
}
