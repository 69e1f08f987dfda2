/*
 * Rebuilds a DownloadRecord from a parcel, reading identity, version, URL, path, size, progress
 * and flag fields in one fixed sequence; createFromParcel and newArray forward to the typed
 * readFromParcel and createArray.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadRecordCreator
    implements Parcelable.Creator
{

    /**
     * Each read consumes the next value in the stream, so this order must match the write order
     * field for field; a mismatch silently shifts values into the wrong fields.
     */
    public DownloadRecord readFromParcel(Parcel parcel)
    {
        DownloadRecord record = new DownloadRecord();
        record.gameId = parcel.readInt();
        record.playType = parcel.readInt();
        record.packageName = parcel.readString();
        record.gameName = parcel.readString();
        record.versionName = parcel.readString();
        record.versionCode = parcel.readInt();
        record.downloadUrl = parcel.readString();
        record.extraInfo = parcel.readString();
        record.logoUrl = parcel.readString();
        record.localPath = parcel.readString();
        record.savePath = parcel.readString();
        record.gameType = parcel.readInt();
        record.category = parcel.readString();
        record.downloadedSize = parcel.readLong();
        record.fileSize = parcel.readLong();
        record.retryCount = parcel.readInt();
        record.progress = parcel.readInt();
        record.elapsedTime = parcel.readLong();
        record.dataPath = parcel.readString();
        // The boolean is stored as a byte: 1 gives true and any other value false.
        record.checked = parcel.readByte() == 1;
        record.extra = parcel.readString();
        record.priority = parcel.readInt();
        record.statJson = parcel.readString();
        record.flags = parcel.readInt();
        record.oldGameId = parcel.readInt();
        return record;
    }

    public DownloadRecord[] createArray(int size)
    {
        return new DownloadRecord[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return createArray(size);
    }
}
