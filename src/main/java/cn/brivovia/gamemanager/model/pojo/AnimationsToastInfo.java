package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content of an animated toast: title and subtitle, display duration, icon and layout resources.
 * A resource id of 0 means none.
 */
public class AnimationsToastInfo implements Parcelable {

    public String title;

    public String subTitle;

    /** Toast duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public int duration;

    public int iconResId;

    public int layoutResId;

    /** Gravity for the toast position. */
    public int gravity;

    public AnimationsToastInfo() {
    }

    public AnimationsToastInfo(String title, String subTitle, int duration, int iconResId, int layoutResId) {
        this.title = title;
        this.subTitle = subTitle;
        this.duration = duration;
        this.iconResId = iconResId;
        this.layoutResId = layoutResId;
    }

    public static final Parcelable.Creator<AnimationsToastInfo> CREATOR = new AnimationsToastInfoCreator();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Same order as AnimationsToastInfoCreator reads.
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeInt(duration);
        dest.writeInt(iconResId);
        dest.writeInt(layoutResId);
    }
}
