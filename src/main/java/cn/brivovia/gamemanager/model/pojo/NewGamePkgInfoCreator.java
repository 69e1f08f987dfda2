/*
 * Restores a NewGamePkgInfo from a parcel: package name, description, version, file size and game
 * id, then a string parsed back into the raw JSON object.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

final class NewGamePkgInfoCreator implements Parcelable.Creator {

    public NewGamePkgInfo readFromParcel(Parcel parcel) {
        NewGamePkgInfo info = new NewGamePkgInfo();
        // Reads must follow the order the fields were written, with the raw JSON string last.
        info.packageName = parcel.readString();
        info.description = parcel.readString();
        info.versionName = parcel.readString();
        info.fileSize = parcel.readLong();
        info.gameId = parcel.readInt();
        // A string that is not valid JSON is ignored, leaving rawJson unset while the package
        // fields read above are kept.
        try {
            info.rawJson = new JSONObject(parcel.readString());
        } catch (JSONException e) {
        }
        return info;
    }

    /**
     * Gives newArray a typed array.
     */
    public NewGamePkgInfo[] createArray(int size) {
        return new NewGamePkgInfo[size];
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
