/*
 * Submits the manager page's nickname when Enter is pressed in the nickname field, and acts only
 * on the first key-down so a held key does not submit again.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.KeyEvent;
import android.view.View;

class EnterKeySubmitListener implements View.OnKeyListener {

	final ManagerPage page;

	EnterKeySubmitListener(ManagerPage managerPage) {
		page = managerPage;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				page.submitNickname();
			}
		}
		// Returns false so the key event still reaches the field's default handling.
		return false;
	}
}
