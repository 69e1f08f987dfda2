/*
 * On a long press of the info-tips text, shows a toast with the app's version name when tapCount
 * is at least 7, for example after seven taps. Returning false leaves the long press unconsumed.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.View;

import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.util.AccountLogger;

class VersionEasterEggListener implements View.OnLongClickListener {

	final ManagerPage page;

	VersionEasterEggListener(ManagerPage managerPage) {
		page = managerPage;
	}

	@Override
	public boolean onLongClick(View v) {
		if (page.tapCount >= 7) {
			SystemUtil.showToast("恭喜你摸到彩蛋了[ VER:" + AccountLogger.getVersionName(SessionState.appContext) + " ]");
		}
		return false;
	}
}
