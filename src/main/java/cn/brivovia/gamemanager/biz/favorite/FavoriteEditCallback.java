/*
 * Handles the buttons of a message box on the favorite games page: the second button records a
 * stat, deletes the selected games and ends edit mode; the first button does nothing.
 */
package cn.brivovia.gamemanager.biz.favorite;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.module.message.MessageType;

class FavoriteEditCallback implements MessageBoxCallback {
	final FavoriteGamePage host;

	FavoriteEditCallback(FavoriteGamePage brick) {
		host = brick;
	}

	@Override
	public void onSecondButtonClick(boolean checkboxState) {
		// checkedCount is read before deleteSelected runs, so the stat records how many games were
		// selected for deletion.
		StatReporter.getInstance().countStat("btn_delete`gd_sc_yx`" + host.checkedCount + "`");
		host.deleteSelected();
		host.eventBus.sendMessageArg1(MessageType.FAVORITE_GAME_EDIT_DONE, null, 3);
	}

	@Override
	public void onFirstButtonClick(boolean checkboxState) {
		// do nothing
	}
}
