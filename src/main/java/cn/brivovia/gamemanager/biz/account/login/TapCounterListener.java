/*
 * Counts taps on the info-tips text in the page's tapCount, wrapping from 10 back to 1, so the
 * count cycles through 1 to 10.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.View;

class TapCounterListener implements View.OnClickListener {

	final ManagerPage page;

	TapCounterListener(ManagerPage managerPage) {
		page = managerPage;
	}

	@Override
	public void onClick(View v) {
		if (page.tapCount >= 10) {
			page.tapCount = 1;
		} else {
			page.tapCount++;
		}
	}
}
