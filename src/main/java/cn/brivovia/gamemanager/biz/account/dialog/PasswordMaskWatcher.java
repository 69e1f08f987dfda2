package cn.brivovia.gamemanager.biz.account.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class PasswordMaskWatcher implements TextWatcher {
	final  UcidLoginDialog owner;
	private int lastCursor;
	private int lastCount;

	PasswordMaskWatcher(  UcidLoginDialog owner) {
		this.owner = owner;
		lastCursor= 0;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Start of the latest edit, used below to find the typed character.
		this.lastCursor = start;
		this.lastCount = count;
	}

	public void afterTextChanged(Editable s) {
		EditText edittext = owner.passwordInput;
		
		// The first edit of a masked password keeps only the newly typed character. For example, 8
		// masked chars plus "a" typed at the end gives start 8, so the box becomes "a". A deletion
		// inserts nothing and empties the box.
		if (owner.maskPassword) {
			// Detached so that setText does not re-enter this watcher.
			edittext.removeTextChangedListener(this);
			try {
				
				if (lastCount == 0 || lastCursor >= s.length()) {
					edittext.setText("");
				} else {
					edittext.setText(String.valueOf(s
							.charAt(lastCursor)));
					edittext.setSelection(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			owner.setMaskPassword(false);
			edittext.addTextChangedListener(this);
		} else {
			owner.plainPassword = s.toString();
		}
	}
}
