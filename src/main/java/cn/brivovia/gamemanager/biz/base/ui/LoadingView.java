/*
 * Both constructors add one indeterminate ProgressBar at its natural size to this layout, which
 * centres it.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Centred spinner shown while a list loads.
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		// The spinner is added on every construction, so a LoadingView inflated from XML needs no
		// child declared in the layout.
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
