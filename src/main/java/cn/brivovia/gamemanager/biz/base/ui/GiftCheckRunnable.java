/*
 * Background step of the gift flow: asks whether the popup's game has claimable gifts and, only on
 * true, posts GiftTipRunnable to the main thread.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class GiftCheckRunnable implements Runnable {
	GiftCheckRunnable(DownloadPopupWindow window) {
		popup = window;
	}

	@Override
	public void run() {
		if (DownloadPopupWindow.hasGift((new StringBuilder())
				.append(popup.record.gameId).toString()))
			TaskExecutor.postToMain(new GiftTipRunnable(this));
	}

	final DownloadPopupWindow popup;
}
