/*
 * Watches keys on the password box. A first press of delete drops any masked saved password so the
 * user must retype it, and enter submits the login. Key-up events, repeats and key code 4, the
 * back key, are ignored.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.KeyEvent;
import android.view.View;

class UcidKeyListener implements View.OnKeyListener {
	final  UcidLoginDialog owner;

	UcidKeyListener(  UcidLoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0 && event.getKeyCode() != 4) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL){
				owner.setMaskPassword(false);
				owner.setPassword("");
			}else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				owner.login();
				return false;
			}
		}
		// Returning false every time lets the EditText still apply the key itself.
		return false;
	}
}
