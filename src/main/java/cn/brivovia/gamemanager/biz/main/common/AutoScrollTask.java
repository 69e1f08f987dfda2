/*
 * Timer task that posts message 0 to the banner's handler, which moves each page flip from the
 * timer thread onto the handler's thread.
 */
package cn.brivovia.gamemanager.biz.main.common;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {
	final AutoScrollHandler handler;

	AutoScrollTask(AutoScrollHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.banner.handler.sendEmptyMessage(0);
	}
}
