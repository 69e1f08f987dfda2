/*
 * Finishes a batch unfollow on the UI thread after the rows were removed. It dismisses the dialog,
 * refreshes the list, leaves edit mode, shows a toast and listens for DELETE again.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.view.View;

import cn.brivovia.gamemanager.module.message.MessageType;

class UnfollowSelectedDoneRunnable implements Runnable {

	final UnfollowSelectedRunnable task;

	UnfollowSelectedDoneRunnable(UnfollowSelectedRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		// 刷新列表
		task.page.initDependencies();
		// Checks are cleared before the refresh so they do not land on rows that moved into the
		// removed positions.
		task.page.selectionManager.selectAll(false);
		task.page.adapter.notifyDataSetChanged();
		task.page.updateEditUi();
		if (task.page.adapter.isEmpty()) {
			task.page.emptyView.setVisibility(View.VISIBLE);
			task.page.editButton.setVisibility(View.INVISIBLE);
		} else {
			task.page.emptyView.setVisibility(View.GONE);
			task.page.editButton.setVisibility(View.VISIBLE);
		}
		task.page.exitEditMode();
		
		// 提示取消关注成功
		task.page.app.showAnimationsToast("取消关注成功", null, 0, 0);

		// 重新接收删除消息
		task.page.eventBus.addListener(MessageType.INTERESTED_GAME_DATA_DELETE, task.page);
	}

}
