/*
 * Static UI helpers for the account screens: building a non-cancelable loading dialog with a
 * spinning image, rotating views, moving focus, showing and hiding the soft keyboard, and a
 * password length check. Dialogs are not shown or dismissed directly; the work is posted to the
 * main thread through TaskExecutor as ShowDialogTask and DismissDialogTask.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class UiUtils {

	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.account_loading_dialog, null);
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.account_loading_dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// The account_progress_round animation starts on the image as soon as the view is built,
		// before the dialog is shown.
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.account_progress_round);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context,
				R.style.account_loading_dialog);
		// Back presses cannot close it, so callers have to dismiss it, for example through
		// dismissDialog.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	public static void startRotation(View v) {
		// A full turn around the view's centre (0.5 of its own width and height), 1500 ms per
		// turn, repeating indefinitely at constant speed.
		RotateAnimation a = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		a.setDuration(1500);
		a.setStartOffset(-1);
		a.setRepeatCount(Animation.INFINITE);
		a.setInterpolator(new LinearInterpolator());
		v.setAnimation(a);
		a.start();
	}

	public static void stopRotation(View v) {
		Animation animation = v.getAnimation();
		// A view with no animation is left alone.
		if (animation != null) {
			animation.cancel();
		}
	}

	public static void showKeyboardDelayed() {
		TimerTask tt = new ToggleKeyboardTask();
		// Each call starts a new Timer thread and toggles the keyboard 200 ms later.
		new Timer().schedule(tt, 200);
	}

	public static void focusEditText(EditText editText) {
		// Clearing first forces a real focus change even when the field already had focus.
		editText.clearFocus();
		editText.requestFocus();
	}

	public static void hideKeyboard(View hideTarget) {
		InputMethodManager manager = (InputMethodManager) BrivoViaClientApplication
				.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(hideTarget.getWindowToken(), 0);
	}

	public static void showKeyboard(View showTarget) {
		InputMethodManager manager = (InputMethodManager) BrivoViaClientApplication
				.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(showTarget, 0);
	}

	/**
	 * This only posts the work, so it returns before the dialog is actually shown.
	 */
	public static void showDialog(Dialog dialog) {
		TaskExecutor.postToMainThread(new ShowDialogTask(dialog));
	}

	public static void dismissDialog(Dialog dialog) {
		TaskExecutor.postToMainThread(new DismissDialogTask(dialog));
	}
	
	public static Boolean isValidPassword(String password) {
        String strNew = new String(password);
        // Accepts any 6 to 20 characters except line terminators: abcde fails and abcdef passes; a
        // null password throws in the String copy before matching.
        String regex = "^.{6,20}$";
        Pattern p = Pattern.compile(regex);
        return p.matcher(strNew).find();
    }
	
	
}
