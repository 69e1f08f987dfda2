/*
 * Delayed step that leaves the user guide for the main screen, passing null and false.
 */
package cn.brivovia.gamemanager.activity;

class UserGuideDelayTask implements Runnable {

	final UserGuideActivity activity;

	UserGuideDelayTask(UserGuideActivity userGuideActivity) {
		this.activity = userGuideActivity;
	}

	@Override
	public void run() {
		UserGuideActivity.accessFinishToMain(activity, null, false);
	}
}
