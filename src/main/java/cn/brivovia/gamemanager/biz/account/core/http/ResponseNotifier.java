/*
 * A Runnable that SdkResponse posts to the main handler when a response's state code is 11.
 */
package cn.brivovia.gamemanager.biz.account.core.http;

class ResponseNotifier implements Runnable {
	final SdkResponse response;

	ResponseNotifier(SdkResponse response) {
		this.response = response;
	}

	public void run() {
		// Intentionally does nothing.
	}
}
