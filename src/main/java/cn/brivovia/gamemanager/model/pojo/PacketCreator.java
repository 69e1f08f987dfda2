package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Packet from a parcel.
 */
final class PacketCreator
    implements Parcelable.Creator
{

    /**
     * Two ints, five strings, then a long; reads must keep this order and these types.
     */
    public Packet readFromParcel(Parcel parcel)
    {
        Packet packet = new Packet();
        packet.type = parcel.readInt();
        packet.flag = parcel.readInt();
        packet.title = parcel.readString();
        packet.content = parcel.readString();
        packet.url = parcel.readString();
        packet.iconUrl = parcel.readString();
        packet.extra = parcel.readString();
        packet.time = parcel.readLong();
        return packet;
    }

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
