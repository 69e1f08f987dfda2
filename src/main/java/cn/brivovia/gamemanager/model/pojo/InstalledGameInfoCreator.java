/*
 * Restores an InstalledGameInfo from a parcel: its nested NewGamePkgInfo first, then game id,
 * label, file digest, package and source paths, install and update times, version and flags.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class InstalledGameInfoCreator
    implements Parcelable.Creator
{

    public InstalledGameInfo readFromParcel(Parcel parcel)
    {
        InstalledGameInfo info = new InstalledGameInfo();
        // The nested package info is read with this class's loader and must stay first, since the
        // remaining reads follow it in the stream.
        info.pkgInfo = (NewGamePkgInfo)parcel.readParcelable(InstalledGameInfo.class.getClassLoader());
        info.gameId = parcel.readInt();
        info.label = parcel.readString();
        info.fileDigest = parcel.readString();
        info.packageName = parcel.readString();
        info.sourceDir = parcel.readString();
        info.publicSourceDir = parcel.readString();
        info.firstInstallTime = parcel.readLong();
        info.lastUpdateTime = parcel.readLong();
        info.versionCode = parcel.readInt();
        info.versionName = parcel.readString();
        info.flags = parcel.readInt();
        return info;
    }

    /**
     * Gives newArray a typed array.
     */
    public InstalledGameInfo[] createArray(int size)
    {
        return new InstalledGameInfo[size];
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
