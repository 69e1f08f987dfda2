/*
 * Applies a parsed suggestion array: it caches the array under the page's pendingKeyword, then
 * switches the list to suggestion mode.
 */
package cn.brivovia.gamemanager.biz.search;

import org.json.JSONArray;

class SuggestionsUpdateTask implements Runnable {

	final SearchInputPage page;

	final JSONArray results;

	SuggestionsUpdateTask(SearchInputPage page, JSONArray results) {
		this.page = page;
		this.results = results;
	}

	@Override
	public void run() {
		// pendingKeyword is read when this runs, so it holds the keyword of the most recently
		// started request.
		page.suggestionCache.put(page.pendingKeyword, results);
		page.historyAdapter.showSuggestions(results);
	}
}
