/*
 * Inflates the default toast layout once and fills its icon, title and subtitle views on request,
 * for callers that take the finished view from getView.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;

public class AnimationToastView {
	private Context context;
	private View view;

	public AnimationToastView(Context context) {
		this.context = context;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.toast_animation, null);
		view = layout;
	}

	public View getView() {
		return this.view;
	}

	public void setTitleText(String title) {
		TextView title1 = (TextView) view.findViewById(R.id.title1);
		if(title1!=null){
			title1.setText(title);
		}
	}
	
	public void setSubtitle(String subtitle, SpannableStringBuilder spannableStringBuilder){
		TextView title2 = (TextView) view.findViewById(R.id.title2);
		if(title2!=null){
			// A non-empty plain subtitle wins over the spannable one; when both are empty, the
			// second line is hidden and the title may wrap onto several lines.
			if (!TextUtils.isEmpty(subtitle)) {
				title2.setText(subtitle);
			} else if (!TextUtils.isEmpty(spannableStringBuilder)) {
				title2.setText(spannableStringBuilder);
			} else {
				title2.setVisibility(View.GONE);
				TextView title1 = (TextView) view.findViewById(R.id.title1);
				if (title1 != null) {
					title1.setSingleLine(false);
				}
			}
		}
	}
	
	public void setIconResId(int resId){
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// Resource id 0 means no icon and hides the image view.
		if (resId == 0) {
			image.setVisibility(View.GONE);
		} else {
			image.setBackgroundDrawable(context.getResources().getDrawable(
					resId));
		}
	}
}
