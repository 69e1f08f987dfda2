/*
 * Rebuilds QuickDownloadInfo objects from a Parcel, reading game id, source type and channel id in
 * that order, which must match the order used when writing.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import android.os.Parcel;
import android.os.Parcelable;

final class QuickDownloadInfoCreator implements Parcelable.Creator {
    @Override
    public QuickDownloadInfo createFromParcel(Parcel parcel) {
        return readInfo(parcel);
    }
    /**
     * Allocates an empty typed array of the requested length for Parcelable array support.
     */
    public QuickDownloadInfo[] newInfoArray(int paramInt) {
        return new QuickDownloadInfo[paramInt];
    }
    public QuickDownloadInfo readInfo(Parcel parcel) {
        QuickDownloadInfo info = new QuickDownloadInfo();
        info.gameId = parcel.readInt();
        info.sourceType = parcel.readInt();
        info.setChannelId(parcel.readString());
        return info;
    }
    @Override
    public QuickDownloadInfo[] newArray(int i) {
        return newInfoArray(i);
    }
}
