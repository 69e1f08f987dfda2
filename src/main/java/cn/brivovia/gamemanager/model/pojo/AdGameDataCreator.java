/*
 * Rebuilds an AdGameData from a parcel by reading its fields one by one in a fixed order,
 * including a JSON string for the game info and a nested AdStatData. The Android framework calls
 * createFromParcel and newArray, which forward to the typed readFromParcel and createArray.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

final class AdGameDataCreator implements Parcelable.Creator {

    /**
     * The reads must stay in exactly the order the fields were written to the parcel; inserting or
     * swapping one read shifts every later value into the wrong field.
     */
    public AdGameData readFromParcel(Parcel parcel) {
        AdGameData data = new AdGameData();
        data.summary = parcel.readString();
        data.gifting = parcel.readInt();
        data.serverUrl = parcel.readString();
        data.instruction = parcel.readString();
        data.operationStatus = parcel.readString();
        data.description = parcel.readString();
        data.gameName = parcel.readString();
        data.shortName = parcel.readString();
        data.category = parcel.readString();
        data.gameType = parcel.readInt();
        data.logoUrl = parcel.readString();
        data.downloadUrl = parcel.readString();
        data.fileSize = parcel.readLong();
        data.packageName = parcel.readString();
        data.versionName = parcel.readString();
        data.versionCode = parcel.readInt();
        data.pkgId = parcel.readInt();
        data.gameId = parcel.readInt();
        data.oldGameId = parcel.readInt();
        data.channelId = parcel.readString();
        data.playType = parcel.readInt();
        data.gameInfo = JsonUtils.parseJSONObject(parcel.readString());
        // Uses AdStatData's class loader so the nested parcelable's class can be resolved.
        data.statData = (AdStatData) parcel.readParcelable(AdStatData.class.getClassLoader());
        return data;
    }

    public AdGameData[] createArray(int size) {
        return new AdGameData[size];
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
