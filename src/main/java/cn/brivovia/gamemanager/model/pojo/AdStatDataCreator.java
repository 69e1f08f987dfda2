/*
 * Restores an AdStatData from a parcel, reading ids, ad word, page name, ad type, image and link
 * URLs and a modify time in a fixed order; createFromParcel and newArray forward to the typed
 * methods.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class AdStatDataCreator
    implements Parcelable.Creator
{

    /**
     * Read order must mirror the order in which the fields were written.
     */
    public AdStatData readFromParcel(Parcel parcel)
    {
        AdStatData data = new AdStatData();
        data.adpId = parcel.readInt();
        data.admId = parcel.readInt();
        data.gameId = parcel.readInt();
        data.adWord = parcel.readString();
        data.pageName = parcel.readString();
        data.admType = parcel.readString();
        data.imageUrl = parcel.readString();
        data.url = parcel.readString();
        data.modifyTime = parcel.readLong();
        return data;
    }

    public AdStatData[] createArray(int size)
    {
        return new AdStatData[size];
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
