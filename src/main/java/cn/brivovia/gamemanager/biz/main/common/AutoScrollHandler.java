/*
 * Runs the banner's auto-paging on this handler's thread: message 1 starts a timer that posts
 * message 0 every 3000 ms, and message 0 advances the banner one page.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;

class AutoScrollHandler extends Handler {
	final SlideBannerView banner;

	AutoScrollHandler(SlideBannerView banner) {
		this.banner = banner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			banner.showNextPage();
			break;
		}
		case 1: {
			banner.autoScrollTimer = new Timer();
			banner.autoScrollTimer.schedule(new AutoScrollTask(this), 0, 3000);
			break;
		}
		}
	}
}
