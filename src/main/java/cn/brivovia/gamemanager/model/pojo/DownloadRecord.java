/*
 * Describes one game download: the package's identity and version, where it is fetched from and
 * saved to, and its progress counters. The fields are public and set directly or through one of
 * two long constructors, and the whole record can be written to a Parcel.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRecord implements Parcelable {

    public int gameId;

    public int playType; // 描述游戏的开平类型

    public String packageName;

    public String gameName;

    public String versionName;

    public int versionCode;

    public String downloadUrl;

    public String extraInfo;

    public String logoUrl;

    public String localPath;

    public String savePath;

    public int gameType; //标记是否为独立游戏

    public String category;

    public long downloadedSize;

    public long fileSize;

    /**
     * startTime, flags and cancelled start at 0, 0 and false for every constructor; only the first
     * full constructor overrides flags.
     */
    public long startTime = 0;

    public int flags = 0;

    public boolean cancelled = false;

    public int retryCount;

    public int progress;

    public long elapsedTime;

    public int priority;

    public String dataPath;

    public boolean checked;

    public String extra;

    public String statJson;

    public int oldGameId;

    public DownloadRecord() {
    }

    /**
     * Takes statJson, flags and oldGameId but no elapsedTime, which stays 0; startTime, cancelled,
     * checked and extra keep their defaults.
     */
    public DownloadRecord(int gameId, String packageName, String gameName, String versionName, int versionCode,
                          String downloadUrl, String extraInfo, String logoUrl, String localPath, String savePath,
                          long downloadedSize, long fileSize, int retryCount, int progress, int gameType, String category,
                          int priority, String dataPath, int playType, String statJson, int flags, int oldGameId) {
        this.gameId = gameId;
        this.packageName = packageName;
        this.gameName = gameName;
        this.downloadUrl = downloadUrl;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.extraInfo = extraInfo;
        this.logoUrl = logoUrl;
        this.localPath = localPath;
        this.savePath = savePath;
        this.downloadedSize = downloadedSize;
        this.fileSize = fileSize;
        this.retryCount = retryCount;
        this.progress = progress;
        this.gameType = gameType;
        this.category = category;
        this.priority = priority;
        this.dataPath = dataPath;
        this.playType = playType;
        this.statJson = statJson;
        this.flags = flags;
        this.oldGameId = oldGameId;
    }

    /**
     * Takes elapsedTime but not statJson, flags or oldGameId, so these stay null, 0 and 0.
     * elapsedTime sits just before gameType, so from gameType on every parameter is one place
     * later than in the other constructor.
     */
    public DownloadRecord(int gameId, String packageName, String gameName, String versionName, int versionCode,
            String downloadUrl, String extraInfo, String logoUrl, String localPath, String savePath,
            long downloadedSize, long fileSize, int retryCount, int progress, long elapsedTime, int gameType, String category,
            int priority, String dataPath, int playType) {
        this.gameId = gameId;
        this.packageName = packageName;
        this.gameName = gameName;
        this.downloadUrl = downloadUrl;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.extraInfo = extraInfo;
        this.logoUrl = logoUrl;
        this.localPath = localPath;
        this.savePath = savePath;
        this.downloadedSize = downloadedSize;
        this.fileSize = fileSize;
        this.retryCount = retryCount;
        this.progress = progress;
        this.elapsedTime = elapsedTime;
        this.gameType = gameType;
        this.category = category;
        this.priority = priority;
        this.dataPath = dataPath;
        this.playType = playType;
    }

    public static final Parcelable.Creator<DownloadRecord> CREATOR = new DownloadRecordCreator();

    public int describeContents() {
        return 0;
    }

    /**
     * Written in a fixed order that the reading side must mirror exactly; priority comes after
     * extra rather than beside the other ints, so moving any line changes the parcel layout.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gameId);
        dest.writeInt(this.playType);

        dest.writeString(this.packageName);
        dest.writeString(this.gameName);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);

        dest.writeString(this.downloadUrl);
        dest.writeString(this.extraInfo);
        dest.writeString(this.logoUrl);
        dest.writeString(this.localPath);
        dest.writeString(this.savePath);

        dest.writeInt(this.gameType);
        dest.writeString(this.category);

        dest.writeLong(this.downloadedSize);
        dest.writeLong(this.fileSize);
        dest.writeInt(this.retryCount);
        dest.writeInt(this.progress);
        dest.writeLong(this.elapsedTime);

        dest.writeString(this.dataPath);
        // checked is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeString(this.extra);
        dest.writeInt(this.priority);
        dest.writeString(this.statJson);
        dest.writeInt(this.flags);
        dest.writeInt(this.oldGameId);
    }
}
