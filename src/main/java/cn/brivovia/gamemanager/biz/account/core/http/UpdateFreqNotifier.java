/*
 * A Runnable that passes a parsed response's updateFreq to the listener; SdkResponse runs it on a
 * fresh thread.
 */
package cn.brivovia.gamemanager.biz.account.core.http;

class UpdateFreqNotifier implements Runnable {
	final SdkResponse response;

	final UpdateFreqListener listener;

	UpdateFreqNotifier(SdkResponse response, UpdateFreqListener listener) {
		this.response = response;
		this.listener = listener;
	}

	public void run() {
		this.listener.onUpdateFreq(this.response.updateFreq);
	}
}
