/*
 * Runs after a successful nickname update, posted through TaskExecutor. It returns the manager
 * page from the editor to the display row, shows the new nickname and a success toast, then
 * broadcasts an UPDATE_NICKNAME account state change.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.Gravity;
import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.LoginState;

class NicknameUpdateSuccessTask implements Runnable {

	final NicknameUpdateCallback owner;

	NicknameUpdateSuccessTask(NicknameUpdateCallback p_Callback) {
		owner = p_Callback;
	}

	@Override
	public void run() {
		owner.page.findViewById2(R.id.account_manager_nickname_relativelayout).setVisibility(View.VISIBLE);
		owner.page.findViewById2(R.id.account_manager_nicknameeditor_relativelayout).setVisibility(View.GONE);

		// Uses the nickname captured by the callback, not whatever text the editor now holds.
		owner.page.nicknameText.setText(owner.nickname);
		owner.page.app.showAccountToast("修改昵称成功", null, R.drawable.toast_icon_tick, 0, Gravity.CENTER);

		AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UPDATE_NICKNAME);
	}
}
