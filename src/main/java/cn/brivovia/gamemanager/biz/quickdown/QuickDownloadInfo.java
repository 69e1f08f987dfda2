/*
 * Carries a quick-download request across a Parcel.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A quick-download request: the game, the source type and an optional channel.
 */
public class QuickDownloadInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new QuickDownloadInfoCreator();

    public int gameId;

    public int sourceType;

    private String channelId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Reading back must take the two ints and then the string in this order, or the fields
        // shift.
        parcel.writeInt(gameId);
        parcel.writeInt(sourceType);
        parcel.writeString(channelId);
    }
}
