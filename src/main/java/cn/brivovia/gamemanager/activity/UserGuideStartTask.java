/*
 * UI-thread step of a restored launch that hides the splash through its parent task's activity.
 */
package cn.brivovia.gamemanager.activity;

/**
 * 开始任务
 */
class UserGuideStartTask implements Runnable {

	final UserGuideInitTask parentTask;

	UserGuideStartTask(UserGuideInitTask userGuideInitTask) {
		this.parentTask = userGuideInitTask;
	}

	@Override
	public void run() {
		parentTask.activity.hideSplash();
	}
}
