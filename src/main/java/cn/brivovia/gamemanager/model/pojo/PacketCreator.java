/*
 * Restores a Packet from a parcel: id, game id, package and game names, file name, directory path,
 * icon URL and size, read in the order they were written; createFromParcel and newArray forward to
 * the typed methods.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class PacketCreator
    implements Parcelable.Creator
{

    public Packet readFromParcel(Parcel parcel)
    {
        Packet packet = new Packet();
        packet.id = parcel.readInt();
        packet.gameId = parcel.readInt();
        packet.packageName = parcel.readString();
        packet.gameName = parcel.readString();
        packet.fileName = parcel.readString();
        packet.dirPath = parcel.readString();
        packet.iconUrl = parcel.readString();
        packet.size = parcel.readLong();
        return packet;
    }

    /**
     * Typed array so callers can cast the result of newArray to Packet[].
     */
    public Packet[] createArray(int size)
    {
        return new Packet[size];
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
