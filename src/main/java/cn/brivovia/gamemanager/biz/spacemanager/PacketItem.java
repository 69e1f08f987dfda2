package cn.brivovia.gamemanager.biz.spacemanager;

import android.graphics.Bitmap;

import cn.brivovia.gamemanager.model.pojo.Packet;

/**
 * One row of the data-packet list: the packet, its icon and its flags.
 */
class PacketItem {
	final Packet packet;
	final Bitmap icon;
	/** 1 when the packet's game is installed. */
	final int installState;
	/** 1 when the packet DAO holds a record for the package. */
	final int recorded;
	final long size;

	PacketItem(Packet packet, Bitmap icon, int installState, int recorded) {
		this.packet = packet;
		this.icon = icon;
		this.installState = installState;
		this.recorded = recorded;
		this.size = packet.size;
	}
}
