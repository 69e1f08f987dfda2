/*
 * Builds and shows a custom Toast from an AnimationsToastInfo: inflates the account message
 * layout, fills an icon, a main title and an optional subtitle, then applies the info's gravity
 * and duration.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.pojo.AnimationsToastInfo;

public class AnimationToastHelper {

    public static void showAnimatedToast(AnimationsToastInfo animationsToastInfo, Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.toast_account_message, null);

        ImageView iv = (ImageView) ll.findViewById(R.id.image);
        // A resource id of 0 means no icon, so the image view is removed from the layout instead
        // of being given a background.
        if (animationsToastInfo.iconResId == 0) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setBackgroundResource(animationsToastInfo.iconResId);
        }

        TextView title1 = (TextView) ll.findViewById(R.id.titleMain);
        title1.setText(animationsToastInfo.title);
        TextView title2 = (TextView) ll.findViewById(R.id.titleSub);
        if (animationsToastInfo.subTitle != null) {
            title2.setText(animationsToastInfo.subTitle);
        } else {
            // Without a subtitle the subtitle view is removed, and the main title may wrap onto
            // several lines.
            title2.setVisibility(View.GONE);
            title1.setSingleLine(false);
        }
        Toast toast = new Toast(context);
        // Both offsets are 0, so the toast sits exactly at the requested gravity.
        toast.setGravity(animationsToastInfo.gravity, 0, 0);
        toast.setDuration(animationsToastInfo.duration);
        toast.setView(ll);

        toast.show();
    }
}
