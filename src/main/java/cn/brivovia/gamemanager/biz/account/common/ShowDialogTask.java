/*
 * Runnable that shows the dialog it holds; UiUtils.showDialog posts it to the main thread.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.app.Dialog;

final class ShowDialogTask implements Runnable {
	
	final Dialog dialog;
	
	ShowDialogTask(Dialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.show();
	}
}
