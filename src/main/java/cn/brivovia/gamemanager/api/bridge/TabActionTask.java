/*
 * Runnable that casts the stored WebView to BrowserTab and runs its performAction on whatever
 * thread executes it.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;

final class TabActionTask implements Runnable {

	final WebView tab;
	
	TabActionTask(WebView tab) {
		this.tab = tab;
	}
	
	@Override
	public void run() {
		((BrowserTab)tab).performAction();
	}

}
