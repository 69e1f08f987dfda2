/*
 * Collapses the progress bar back to zero width; ProgressChromeClient posts it to the WebView once
 * a load reaches 100 percent.
 */
package cn.brivovia.gamemanager.biz.account.login;

class ProgressResetTask implements Runnable {

	final ProgressChromeClient owner;

	ProgressResetTask(ProgressChromeClient p_Owner) {
		owner = p_Owner;
	}

	@Override
	public void run() {
		owner.progressBar.getLayoutParams().width = 0;
		owner.progressBar.requestLayout();
	}

}
