/*
 * Holds one history row's child views so that getView looks them up only once per inflated row.
 */
package cn.brivovia.gamemanager.biz.account.loginhistory;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewHolder {
    public ImageView selectedImage;
    public TextView accountText;
    public TextView lastLoginText;
    public ImageView clearImage;
    public LinearLayout clearLayout;
    public LinearLayout contentLayout;
}
