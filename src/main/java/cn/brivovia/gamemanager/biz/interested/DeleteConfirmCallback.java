/*
 * Handles the buttons of the unfollow confirmation dialog. The first button does nothing beyond
 * closing. The second unfollows the bound row or, when the item is null, every checked row.
 */
package cn.brivovia.gamemanager.biz.interested;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;

class DeleteConfirmCallback implements MessageBoxCallback {

	final InterestedGamePage page;
	final InterestItem item;

	DeleteConfirmCallback(InterestedGamePage page, InterestItem item) {
		this.page = page;
		this.item = item;
	}
	
	@Override
	public void onFirstButtonClick(boolean isChecked) {
		
	}

	@Override
	public void onSecondButtonClick(boolean isChecked) {
		// 确认删除，取消关注
		if (item != null) {
			page.unfollowItem(item);
		} else {
			page.unfollowSelected();
		}
	}

}
