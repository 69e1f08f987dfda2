/*
 * Builds and shows a custom Toast from an AnimationsToastInfo. A layout is inflated, and its
 * image, title1 and title2 views are filled from the info's fields. The info's duration is then
 * applied. The two-argument showToast passes a null spannable to the three-argument one, so the
 * plain subTitle text is used.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.pojo.AnimationsToastInfo;

public class AnimationsToastHelper {

	public static void showToast(AnimationsToastInfo paramAnimationsToastInfo,
			Context paramContext) {
		showToast(paramAnimationsToastInfo, paramContext, null);
	}

	public static void showToast(AnimationsToastInfo paramAnimationsToastInfo,
			Context paramContext, SpannableStringBuilder paramSpannableStringBuilder) {
		LayoutInflater localLayoutInflater = (LayoutInflater) paramContext
				.getSystemService("layout_inflater");
		LinearLayout localLinearLayout;
		// A layoutResId of 0 selects the default toast_animation layout. Any other id must name a
		// layout whose root is a LinearLayout with image, title1 and title2 children, or the cast
		// and the findViewById lookups below fail.
		if (paramAnimationsToastInfo.layoutResId == 0)
			localLinearLayout = (LinearLayout) localLayoutInflater.inflate(
					R.layout.toast_animation, null);
		else
			localLinearLayout = (LinearLayout) localLayoutInflater
					.inflate(paramAnimationsToastInfo.layoutResId, null);
		ImageView localImageView = (ImageView) localLinearLayout
				.findViewById(R.id.image);
		// An iconResId of 0 removes the image with GONE, so it takes no space in the row.
		// Otherwise the drawable is set as the image view's background, not its source.
		if (paramAnimationsToastInfo.iconResId == 0)
			localImageView.setVisibility(View.GONE);
                else
			localImageView.setBackgroundDrawable(paramContext.getResources()
					.getDrawable(paramAnimationsToastInfo.iconResId));
		TextView localTextView1 = (TextView) localLinearLayout
				.findViewById(R.id.title1);
		localTextView1.setText(paramAnimationsToastInfo.title);
		TextView localTextView2 = (TextView) localLinearLayout
				.findViewById(R.id.title2);
		// The spannable is used only when subTitle is non-null. A null subTitle hides the second
		// line and lets the title wrap onto several lines.
		if (paramAnimationsToastInfo.subTitle != null) {
			if (paramSpannableStringBuilder != null) {
				localTextView2.setText(paramSpannableStringBuilder);
			} else {
				localTextView2.setText(paramAnimationsToastInfo.subTitle);
			}
		} else {
			localTextView2.setVisibility(View.GONE);
			localTextView1.setSingleLine(false);
		}
		// The Toast is built with its constructor rather than makeText, so the inflated layout
		// must be supplied through setView before show is called.
		Toast localToast = new Toast(paramContext);
		localToast.setDuration(paramAnimationsToastInfo.duration);
		localToast.setView(localLinearLayout);
		localToast.show();
	}

}
