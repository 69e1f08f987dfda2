/*
 * Receives the result of InitController.init and turns it into account-state notifications on the
 * AccountComponent that created it. On failure it reports UNINITED; on success it either starts
 * auto login or reports INITED followed by UNLOGINED, with the forced-login preference taking
 * priority over the autoLogin flag.
 */
package cn.brivovia.gamemanager.biz.account;

import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.ResultCode;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;

/**
 * 创建初始化回调处理
 */
class InitCallback implements AccountCallback {

	final AccountComponent account;
	final boolean autoLogin;

	InitCallback(AccountComponent account, boolean auto) {
		this.account = account;
		autoLogin = auto;
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void onResult(Object obj, Object obj2) {
		// obj must be a ResultCode and obj2 a String, or the casts throw ClassCastException.
		onInitResult((ResultCode) obj, (String) obj2);
	}

	public void onInitResult(ResultCode res, String error) {
		// A null res makes this switch throw NullPointerException; codes other than FAIL and SUCC
		// do nothing.
		switch (res) {
		case FAIL:
			account.notifyAccountStateChanged(LoginState.UNINITED);
			AccountLog.debug("AccountComponent", "getInitCallback", error);
			break;
		case SUCC:
			if (SdkPreference.getForceShowLogin()) {
				account.notifyAccountStateChanged(LoginState.INITED);
				account.notifyAccountStateChanged(LoginState.UNLOGINED);
			} else if (autoLogin) {
				account.autoLogin();
			} else {
				account.notifyAccountStateChanged(LoginState.INITED);
				account.notifyAccountStateChanged(LoginState.UNLOGINED);
			}
			break;
		default:
			break;
		}
	}

}
