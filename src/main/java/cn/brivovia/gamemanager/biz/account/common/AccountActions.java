/*
 * Queues account operations: each public method wraps its arguments in a Runnable task and passes
 * it to TaskExecutor.execute, returning at once, and the task later reports through the given
 * AccountCallback. loginAccount and loginWithPassword also write the shared
 * SessionState.isManualLogin flag, while the code, register and nickname paths leave it untouched.
 */
package cn.brivovia.gamemanager.biz.account.common;

import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.sdk.model.register.RegisterInfo;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

public class AccountActions {

	/**
	 * Sets isManualLogin and stores the captcha flag before queuing, so both hold even before the
	 * task runs.
	 */
	public static void loginAccount(LoginInfo loginInfo, AccountCallback callback) {
		SessionState.isManualLogin = true;
		SdkPreference.setAutoLoginState(loginInfo.isNeedCaptcha());
		TaskExecutor.execute(new LoginTask(callback, loginInfo));
	}

	/**
	 * The register task reports with null as its data argument, unlike loginAccount's task, which
	 * echoes the LoginInfo back.
	 */
	public static void registerAccount(RegisterInfo registerInfo, AccountCallback callback) {
		TaskExecutor.execute(new RegisterTask(callback, registerInfo));
	}

	public static void loginWithPassword(String phoneNumber, String password,
			AccountCallback callback) {
		// Only this method and loginAccount set isManualLogin to true.
		SessionState.isManualLogin = true;
		TaskExecutor.execute(new LoginByPasswordTask(callback, phoneNumber, password));
	}

	public static void loginWithCode(String phoneNumber, String code, AccountCallback callback) {
		TaskExecutor.execute(new LoginByCodeTask(callback, phoneNumber, code));
	}

	public static void updateNickname(String nickname, AccountCallback callback) {
		TaskExecutor.execute(new UpdateNicknameTask(nickname, callback));
	}

}
