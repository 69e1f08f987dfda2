/*
 * Handler that turns the delayed message 700 queued by requestSuggest into a suggestion request
 * for the keyword carried in message.obj; other message codes are ignored.
 */
package cn.brivovia.gamemanager.biz.search;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler {
	final SearchInputPage page;

	SearchHandler(SearchInputPage page) {
		this.page = page;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 700:
			page.postSuggestTask(message.obj.toString());
			break;
		}
		super.handleMessage(message);
	}
}
