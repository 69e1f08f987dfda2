/*
 * A full-screen dialog without a title that shows a progress bar and a message line for a
 * download. The bar's range is fixed at 0 to 100, so setProgress expects a percentage.
 * dismissIfShowing reports whether it actually closed the dialog.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivovia.gameb.R;

public class DownloadProgressDialog extends Dialog {
	private ProgressBar progressBar;
	private TextView messageText;

	public DownloadProgressDialog(Activity paramActivity) {
		super(paramActivity, android.R.style.Theme_NoTitleBar);
		// The semi-transparent black window background (alpha 0x99, 153 of 255) dims whatever lies
		// under the dialog.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		setContentView(R.layout.progress_bar_message_box);
		progressBar = ((ProgressBar) findViewById(R.id.downloadBar));
		messageText = ((TextView) findViewById(R.id.tvProgress));
		progressBar.setMax(100);
		progressBar.setProgress(0);
	}

	public void setProgress(int paramInt) {
		progressBar.setProgress(paramInt);
	}

	public void setMessage(String paramString) {
		messageText.setText(paramString);
	}

	public boolean dismissIfShowing() {
		if (isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}
}
