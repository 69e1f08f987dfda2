/*
 * Runnable that starts a suggestion request. It stores the keyword in page.pendingKeyword, the key
 * SuggestionsUpdateTask later caches under, then calls fetchSuggest.
 */
package cn.brivovia.gamemanager.biz.search;

import org.apache.http.client.methods.HttpGet;

class SearchRequestTask implements Runnable {

	final SearchInputPage page;

	/**
	 * 输入的值
	 */
	final String keyword;

	SearchRequestTask(SearchInputPage page, String keyword) {
		this.page = page;
		this.keyword = keyword;
	}

	@Override
	public void run() {
		page.request = new HttpGet();
		page.requestTime = System.currentTimeMillis();
		page.pendingKeyword = keyword;
		page.fetchSuggest(keyword);
	}
}
