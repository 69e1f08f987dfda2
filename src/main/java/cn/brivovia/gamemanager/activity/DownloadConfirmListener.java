/*
 * Dialog button handler bound to one download record: the second button deletes that record's task
 * through DownloadTasks.deleteTaskAsync with false, and the first button has no action.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.base.ui.DialogButtonListener;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.download.DownloadTasks;

class DownloadConfirmListener implements DialogButtonListener {

	final MainActivity activity;
	final DownloadRecord record;

	DownloadConfirmListener(MainActivity paramMainActivity,
			DownloadRecord paramDownloadRecord) {
		this.activity = paramMainActivity;
		this.record = paramDownloadRecord;
	}

	@Override
	public void onFirstButtonClick(boolean paramBoolean) {
	}

	@Override
	public void onSecondButtonClick(boolean paramBoolean) {
		DownloadTasks.deleteTaskAsync(this.record, false);
	}
}
