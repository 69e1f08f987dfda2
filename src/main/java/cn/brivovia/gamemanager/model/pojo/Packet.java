package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game's data packet: where its files are installed on storage and how big it is.
 */
public class Packet implements Parcelable {

	public int id;

	public int gameId;

	public String packageName;

	public String gameName;

	/** Root entry of the packet inside its directory. */
	public String fileName;

	/** Install directory of the packet. */
	public String dirPath;

	public String iconUrl;

	public long size;

	public Packet() {
	}

	public Packet(int id, int gameId, String packageName, String gameName, String fileName, String dirPath,
			String iconUrl, long size) {
		this.id = id;
		this.gameId = gameId;
		this.packageName = packageName;
		this.gameName = gameName;
		this.fileName = fileName;
		this.dirPath = dirPath;
		this.iconUrl = iconUrl;
		this.size = size;
	}

	public static final Parcelable.Creator<Packet> CREATOR = new PacketCreator();

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Same order as PacketCreator reads.
		dest.writeInt(id);
		dest.writeInt(gameId);
		dest.writeString(packageName);
		dest.writeString(gameName);
		dest.writeString(fileName);
		dest.writeString(dirPath);
		dest.writeString(iconUrl);
		dest.writeLong(size);
	}
}
