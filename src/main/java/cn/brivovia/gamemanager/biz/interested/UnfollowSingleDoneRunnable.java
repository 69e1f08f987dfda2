/*
 * Finishes a single unfollow on the UI thread. It dismisses the dialog and refreshes the list and
 * the edit panel. The toast is shown only if the item left the list. Finally the page listens for
 * DELETE messages again.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.view.View;

import cn.brivovia.gamemanager.module.message.MessageType;

class UnfollowSingleDoneRunnable implements Runnable {

	final UnfollowSingleRunnable task;

	UnfollowSingleDoneRunnable(UnfollowSingleRunnable task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.page.initDependencies();
		task.page.adapter.notifyDataSetChanged();
		if (task.page.adapter.isEmpty()) {
			task.page.emptyView.setVisibility(View.VISIBLE);
			task.page.editButton.setVisibility(View.INVISIBLE);
		} else {
			task.page.emptyView.setVisibility(View.GONE);
			task.page.editButton.setVisibility(View.VISIBLE);
		}
		
		// 提示取消关注成功（失败时条目仍在列表中）
		if (!task.page.games.contains(task.item)) {
			task.page.app.showAnimationsToast("取消关注成功", null, 0, 0);
		}
		// 更新编辑按钮文字
		task.page.updateEditUi();
		
		// 重新接收删除消息
		task.page.eventBus.addListener(MessageType.INTERESTED_GAME_DATA_DELETE, task.page);
	}

}
