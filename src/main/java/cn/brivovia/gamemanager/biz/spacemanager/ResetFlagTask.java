/*
 * Runnable that sets the page's animating flag back to false each time it is executed.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

class ResetFlagTask implements Runnable {
	final SpaceManagerPkgsPage controller;

	ResetFlagTask(SpaceManagerPkgsPage displayer) {
		controller = displayer;
	}
	@Override
	public void run() {
		controller.animating = false;
	}
}
