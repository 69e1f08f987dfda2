package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download event sent from the download service to the pages: the record with its current
 * byte counts and speed.
 */
public class DownloadEventData implements Parcelable {

    public DownloadRecord record;

    public long downloadedSize;

    public long fileSize;

    public int downloadSpeed;

    public DownloadEventData() {
    }

    public DownloadEventData(DownloadRecord record, long downloadedSize, long fileSize, int downloadSpeed) {
        this.record = record;
        this.downloadedSize = downloadedSize;
        this.fileSize = fileSize;
        this.downloadSpeed = downloadSpeed;
    }

    public static final Parcelable.Creator<DownloadEventData> CREATOR = new DownloadEventDataCreator();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Same order as DownloadEventDataCreator reads.
        dest.writeParcelable(record, flags);
        dest.writeLong(downloadedSize);
        dest.writeLong(fileSize);
        dest.writeInt(downloadSpeed);
    }
}
