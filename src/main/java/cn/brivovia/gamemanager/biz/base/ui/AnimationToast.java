/*
 * Shows a non-focusable PopupWindow at the bottom of an anchor view's window. The popup's content
 * comes from a toast info object through create, or from a caller's view through setContent.
 * Content, an anchor and a duration must be set before show. show then schedules a TipDismissTask
 * on the anchor after one or five seconds. The vertical offset and the count of showing toasts are
 * static, so every factory call resets the offset for all instances and isShowing reports on all
 * of them together.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.pojo.AnimationsToastInfo;

/**
 * 弹出式底部消息提示窗口
 */
public class AnimationToast {
	private final Context context;

	private PopupWindow popupWindow;
	private View anchorView;
	private int duration;
	/**
	 * Shared by all instances; every create and createSimple call rewrites it, and each show reads
	 * it.
	 */
	private static int yOffset = 0;

	/**
	 * show increments it and dismiss decrements it, so it counts open popups across instances.
	 */
	private static int showingCount = 0;

	public AnimationToast(Context context) {
		this.context = context;
	}

	public void show() {
		showingCount++;
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM,
				0, yOffset);
		// 显示的时间
		long tipShowDuration = 1 * 1000;
		// Only 1 selects the five-second display; any other value, including the default 0, gives
		// one second.
		if (duration == 1) {
			tipShowDuration = 5 * 1000;
		}
		anchorView.postDelayed(new TipDismissTask(this), tipShowDuration);
	}

	public void dismiss() {
		// dismiss clears popupWindow, so a repeated call returns here and showingCount drops once
		// per popup.
		if (context == null || popupWindow == null) {
			return;
		}
		popupWindow.dismiss();
		popupWindow = null;
		showingCount--;
	}

	public static boolean isShowing() {
		return showingCount > 0;
	}

	public void setContent(View view) {
		popupWindow = new PopupWindow(view);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimationToast);
		popupWindow.setFocusable(false); // 不获取焦点
		popupWindow.setOutsideTouchable(true); // 外侧可点击
	}

	public View getContentView() {
		return popupWindow.getContentView();
	}

	public void setAnchor(View anchorView) {
		this.anchorView = anchorView;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public static AnimationToast createSimple(Context context, View anchor) {
		AnimationToast toast = new AnimationToast(context);
		toast.setAnchor(anchor);
		// createSimple sets no content, so setContent must be called before show.
		setYOffset(context, -1);
		return toast;
	}

	public static AnimationToast create(final Context context,
			AnimationsToastInfo gameToastInfo,
			SpannableStringBuilder spannableStringBuilder, View anchor) {
		AnimationToast toast = new AnimationToast(context);
		setYOffset(context, -1);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout;
		// A zero layout id falls back to the default layout; a custom layout still needs views
		// with the ids image, title1 and title2.
		if (gameToastInfo.layoutResId == 0) {
			linearLayout = (LinearLayout) inflater.inflate(
					R.layout.toast_animation, null);
		} else {
			linearLayout = (LinearLayout) inflater.inflate(gameToastInfo.layoutResId,
					null);
		}
		ImageView image = (ImageView) linearLayout.findViewById(R.id.image);
		if (gameToastInfo.iconResId == 0) {
			image.setVisibility(View.GONE);
		}else {
			image.setBackgroundDrawable(context.getResources().getDrawable(
					gameToastInfo.iconResId));
		}
		TextView title1 = (TextView) linearLayout.findViewById(R.id.title1);
		title1.setText(gameToastInfo.title);
		TextView title2 = (TextView) linearLayout.findViewById(R.id.title2);
		// The spannable text is used only when subTitle is non-null; with no subTitle the second
		// line is hidden and the title may wrap.
		if (gameToastInfo.subTitle != null) {
			if (spannableStringBuilder != null) {
				title2.setText(spannableStringBuilder);
			} else {
				title2.setText(gameToastInfo.subTitle);
			}
		} else {
			title2.setVisibility(View.GONE);
			title1.setSingleLine(false);
		}
		toast.setContent(linearLayout);
		toast.setAnchor(anchor);
		toast.setDuration(gameToastInfo.duration);
		return toast;
	}

	private static void setYOffset(Context context, int yOffset) {
		// -1 means derive the offset as bottom bar height plus the toast's bottom margin in
		// pixels; for example, 48 + 16 gives 64.
		if (yOffset == -1) {
			AnimationToast.yOffset = context.getResources()
					.getDimensionPixelOffset(R.dimen.bottom_bar_height)
					+ context
							.getResources()
							.getDimensionPixelOffset(
									R.dimen.animation_toast_margin_bottom_height);
		} else {
			AnimationToast.yOffset = yOffset;
		}
	}

	public void setClickListener(View.OnClickListener onClickListener) {
		getContentView().setOnClickListener(onClickListener);
	}

	public static void showToast(AnimationsToastInfo animationsToastInfo,
			final Context context,
			SpannableStringBuilder spannableStringBuilder, View targetView) {
		AnimationToast gameToast = AnimationToast.create(context,
				animationsToastInfo, spannableStringBuilder, targetView);
		gameToast.show();
	}

}
