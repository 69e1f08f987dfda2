/*
 * Full-screen dialog over a dimmed backdrop with a message and one button. Button clicks reach
 * onButtonClick through SingleButtonClickListener, which asks the optional DismissCallback whether
 * to close.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.gameb.R;

public class SingleButtonDialog extends Dialog {

	private TextView messageView;
	private Button button;
	private DismissCallback dismissCallback;

	public SingleButtonDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar);
		messageView = null;
		button = null;
		dismissCallback = null;
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		setContentView(R.layout.single_button_dialog);
		messageView = (TextView) findViewById(R.id.tvMsg);
		button = (Button) findViewById(R.id.btn);
		button.setOnClickListener(new SingleButtonClickListener(this));
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setButtonText(String text) {
		button.setText(text);
	}

	/**
	 * Without a callback every press dismisses. With one, a false answer keeps the dialog open
	 * after the callback has handled the press.
	 */
	void onButtonClick() {
		boolean shouldDismiss;
		if (dismissCallback != null)
			shouldDismiss = dismissCallback.shouldDismiss(this);
		else
			shouldDismiss = true;
		if (shouldDismiss)
			dismiss();
	}

	/**
	 * Passing null restores the default of closing on every press.
	 */
	public void setDismissCallback(DismissCallback dismisscallback) {
		dismissCallback = dismisscallback;
	}
}
