/*
 * Confirmation-box callback for clearing search history: the second button wipes the stored
 * history, and both buttons return focus to the search field and reopen the soft keyboard.
 */
package cn.brivovia.gamemanager.biz.search;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.lib.util.JsonUtils;

class ClearHistoryListener implements MessageBoxCallback {

	final SearchInputPage page;

	ClearHistoryListener(SearchInputPage page) {
		this.page = page;
	}

	@Override
	public void onSecondButtonClick(boolean checkBoxChecked) {
		page.historyAdapter.clearHistory();
		page.searchEditText.requestFocus();
		JsonUtils.showSoftInput(page.context2);
	}

	@Override
	public void onFirstButtonClick(boolean checkBoxChecked) {
		page.searchEditText.requestFocus();
		JsonUtils.showSoftInput(page.context2);
	}
}
