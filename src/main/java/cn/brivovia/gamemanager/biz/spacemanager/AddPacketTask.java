/*
 * Runnable that appends one packet's display info to the page's list through addItem, then logs
 * the adapter's resulting item count for debugging.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import cn.brivovia.gamemanager.model.pojo.ToastDisplayInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

class AddPacketTask implements Runnable {
	final SpaceManagerPkgsPage controller;
	final ToastDisplayInfo packetInfo;

	AddPacketTask(SpaceManagerPkgsPage displayer,
			ToastDisplayInfo toastDisplayInfo) {
		controller = displayer;
		packetInfo = toastDisplayInfo;
	}

	@Override
	public void run() {
		controller.addItem(packetInfo);
		Logger.debug(controller.adapter.getCount() + ",");
	}
}
