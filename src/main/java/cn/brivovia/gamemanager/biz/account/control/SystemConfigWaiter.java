/*
 * Callback installed by waitSystemConfig; on completion it wakes one thread waiting on the current
 * configLock and ignores the result values.
 */
package cn.brivovia.gamemanager.biz.account.control;

import cn.brivovia.gamemanager.biz.account.model.LoginCallback;

final class SystemConfigWaiter implements LoginCallback {
	@Override
	public void onResult(Integer resultCode, Object data) {
		onSystemConfigResult(resultCode, (Boolean) data);
	}

	public void onSystemConfigResult(Integer resultCode, Boolean success) {
		synchronized (SystemConfigCtrl.configLock) {
			SystemConfigCtrl.configLock.notify();
		}
	}
}
