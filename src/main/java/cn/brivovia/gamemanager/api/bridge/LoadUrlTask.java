/*
 * Runnable that loads a prepared "javascript:" URL into a BrowserTab. evaluateJs posts it through
 * TaskExecutor when a call must not run at once.
 */
package cn.brivovia.gamemanager.api.bridge;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;

final class LoadUrlTask implements Runnable {

	final BrowserTab tab;
	final String script;
	
	LoadUrlTask(BrowserTab tab, String script) {
		this.tab = tab;
		this.script = script;
	}
	
	@Override
	public void run() {
		this.tab.loadUrl(script);
	}

}
