/*
 * Treats the result as a Boolean and, only when it is false, asks the owning InstallManager to
 * start the APK intent for key.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.biz.sync.ResultCallback;

class ShowFailureCallback implements ResultCallback {

	final InstallManager owner;
	final String key;

	ShowFailureCallback(InstallManager m, String key) {
		owner = m;
		this.key = key;
	}

	@Override
	public void onResult(Object result) {
		if (!(Boolean) result) {
			owner.startApkIntent(key);
		}
	}
}
