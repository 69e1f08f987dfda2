/*
 * Restores an AnimationsToastInfo from a parcel: title and subtitle, then duration and the icon
 * and layout resource ids, read in the order they were written.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class AnimationsToastInfoCreator implements Parcelable.Creator {

    public AnimationsToastInfo readFromParcel(Parcel parcel) {
        AnimationsToastInfo info = new AnimationsToastInfo();
        info.title = parcel.readString();
        info.subTitle = parcel.readString();
        info.duration = parcel.readInt();
        info.iconResId = parcel.readInt();
        info.layoutResId = parcel.readInt();
        return info;
    }

    /**
     * Returns a typed array so the result of newArray can be cast to AnimationsToastInfo[].
     */
    public AnimationsToastInfo[] createArray(int size) {
        return new AnimationsToastInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

}
