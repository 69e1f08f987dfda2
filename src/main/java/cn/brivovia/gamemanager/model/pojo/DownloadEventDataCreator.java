/*
 * Restores a DownloadEventData from a parcel: the nested DownloadRecord first, then downloaded
 * size, file size and speed, in the order they were written.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadEventDataCreator implements Parcelable.Creator {

    public DownloadEventData readFromParcel(Parcel parcel) {
        DownloadEventData data = new DownloadEventData();
        // The nested record is read with this class's loader; it must stay first because the later
        // reads follow it in the stream.
        data.record = (DownloadRecord) parcel.readParcelable(DownloadEventData.class
                .getClassLoader());
        data.downloadedSize = parcel.readLong();
        data.fileSize = parcel.readLong();
        data.downloadSpeed = parcel.readInt();
        return data;
    }

    public DownloadEventData[] createArray(int size) {
        return new DownloadEventData[size];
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
