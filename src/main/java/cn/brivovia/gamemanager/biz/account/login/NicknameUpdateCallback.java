/*
 * Receives the result of a nickname update request and manages that request's loading dialog. On
 * success it stores the new nickname in SessionState and posts NicknameUpdateSuccessTask to
 * refresh the manager page. On failure it shows the server message, or a fixed text when there is
 * no response.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.SessionState;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class NicknameUpdateCallback implements AccountCallback {

	final ManagerPage page;
	final Dialog dialog2;
	final String nickname;

	NicknameUpdateCallback(ManagerPage p_Shell, Dialog p_ProgressDialog, String nickname) {
		page = p_Shell;
		dialog2 = p_ProgressDialog;
		this.nickname = nickname;
	}

	@Override
	public void onResult(Object result, Object input) {
		handleUpdateResult((SdkResponse) result, input);
	}

	@Override
	public void showLoading() {
		UiUtils.showDialog(dialog2);
	}

	@Override
	public void hideLoading() {
		UiUtils.dismissDialog(dialog2);
	}

	public void handleUpdateResult(SdkResponse response, Object input) {
		if (response != null && response.isSuccess()) {
			// The session value is set here, before the posted task updates the view.
			SessionState.nickname = nickname;
			TaskExecutor.post(new NicknameUpdateSuccessTask(this));
		} else {
			SystemUtil.showToast(response != null ? response.getMessage() : "修改昵称失败");
			// Code 11 also restarts manual login after the toast.
			if (response != null && response.getCode() == 11) {
				AccountComponent.getInstance().manualLogin();
			}
		}
	}
}
