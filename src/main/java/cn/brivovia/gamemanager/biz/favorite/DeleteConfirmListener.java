/*
 * Handles the answer to the bookmark delete dialog. The first button does nothing. The second
 * records a stat with the number checked, deletes the checked bookmarks, and sends the bookmark
 * edit-done message.
 */
package cn.brivovia.gamemanager.biz.favorite;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.module.message.MessageType;

class DeleteConfirmListener implements MessageBoxCallback {
	final FavoriteBookmarkPage page;
	
	DeleteConfirmListener(FavoriteBookmarkPage page){
		this.page = page;
	}
	
    @Override
    public void onFirstButtonClick(boolean refresh) {
    }
    @Override
    public void onSecondButtonClick(boolean refresh) {
    	// The count is read before deleteSelected, because that method resets checkedCount to
    	// zero.
    	StatReporter.getInstance().countStat("btn_delete`gd_sc_sq`"+page.checkedCount+"`");
    	page.deleteSelected();
    	page.eventBus.sendMessageArg1(MessageType.FAVORITE_BOOKMARK_EDIT_DONE, null, 3);
    }
}
