/*
 * Runnable that dismisses the dialog it holds; UiUtils.dismissDialog posts it to the main thread.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.app.Dialog;

final class DismissDialogTask implements Runnable {
	
	final Dialog dialog;
	
	DismissDialogTask(Dialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.dismiss();
	}
}
