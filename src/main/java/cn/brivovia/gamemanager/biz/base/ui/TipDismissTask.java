/*
 * Runnable that dismisses the toast it was built with.
 */
package cn.brivovia.gamemanager.biz.base.ui;

class TipDismissTask implements Runnable {

	TipDismissTask(AnimationToast tip) {
		this.tip = tip;
	}

	@Override
	public void run() {
		tip.dismiss();
	}

	final AnimationToast tip;
}
