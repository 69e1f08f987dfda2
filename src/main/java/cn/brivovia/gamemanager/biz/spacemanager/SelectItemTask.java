/*
 * Runnable that, when run, sets the page's downloaded list selection to the stored position.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

class SelectItemTask implements Runnable {
	final SpaceManagerPkgsPage controller;
	final int position;

	SelectItemTask(SpaceManagerPkgsPage displayer, int p) {
		controller = displayer;
		position = p;
	}

	@Override
	public void run() {
		controller.downloadedListView.setSelection(position);
	}

}
