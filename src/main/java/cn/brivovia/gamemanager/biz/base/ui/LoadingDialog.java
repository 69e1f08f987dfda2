/*
 * Full-screen, title-less dialog over a backdrop of black at alpha 0x99, showing the
 * spinning_dialog layout with one message line that can be changed while it is shown.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import cn.brivovia.gameb.R;

public class LoadingDialog extends Dialog {

	private TextView messageView;

	public LoadingDialog(Activity activity, String message) {
		super(activity, android.R.style.Theme_NoTitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		setContentView(R.layout.spinning_dialog);
		messageView = (TextView) findViewById(R.id.tvMsg);
		messageView.setText(message);
	}

	public LoadingDialog(Activity activity) {
		this(activity, null);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Reports whether the dialog was showing, not whether dismissal succeeded: an exception from
	 * dismiss is swallowed and true is still returned.
	 */
	public boolean dismissIfShowing() {
		boolean shown = false;
		if (isShowing()) {
			try {
				dismiss();
			} catch (Exception exception) {
			}
			shown = true;
		}

		return shown;
	}
}
