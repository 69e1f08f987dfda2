package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The newer package the server offers for an installed game, with the server's JSON for it.
 */
public class NewGamePkgInfo implements Parcelable {

    public String packageName;

    public String versionName;

    public String description;

    public long fileSize;

    public int gameId;

    public JSONObject rawJson;

    /** fileSize plus the sizes of its data packages. */
    public long dataSize;

    public NewGamePkgInfo() {
    }

    public NewGamePkgInfo(String packageName, String versionName, String description, long fileSize,
                          int gameId, JSONObject rawJson, long dataSize) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.description = description;
        this.fileSize = fileSize;
        this.gameId = gameId;
        this.rawJson = rawJson;
        this.dataSize = dataSize;
    }

    public static final Parcelable.Creator<NewGamePkgInfo> CREATOR = new NewGamePkgInfoCreator();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Same order as NewGamePkgInfoCreator reads.
        dest.writeString(packageName);
        dest.writeString(description);
        dest.writeString(versionName);
        dest.writeLong(fileSize);
        dest.writeInt(gameId);
        dest.writeString(String.valueOf(rawJson));
    }
}
