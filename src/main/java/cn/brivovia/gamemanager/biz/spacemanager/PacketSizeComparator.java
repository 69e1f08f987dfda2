package cn.brivovia.gamemanager.biz.spacemanager;

import java.util.Comparator;

/**
 * Raw Comparator: compare casts both arguments, so the sorted list must hold only PacketItem.
 */
class PacketSizeComparator implements Comparator {
	final PacketManagerPage host;
	PacketSizeComparator(PacketManagerPage host){
		this.host = host;
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareItems((PacketItem) lhs,(PacketItem) rhs);
	}

	// Ascending by size; equal sizes fall back to case-insensitive file name order
	public int compareItems(PacketItem lhs,PacketItem rhs){
		// The item's own size is compared, not packet.size.
		if(lhs.size == rhs.size){
			return lhs.packet.fileName.toLowerCase().compareTo(rhs.packet.fileName.toLowerCase());
		} else {
			return lhs.size>rhs.size?1:-1;
		}
	}
}
