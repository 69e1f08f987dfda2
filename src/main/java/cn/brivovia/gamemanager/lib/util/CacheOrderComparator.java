/*
 * Orders InstalledGameHolder entries: flagged entries first, then by cachedSize, then by install
 * or update time. compare casts both arguments and hands them to compareEntries, so every element
 * must be an InstalledGameHolder, and lastModifiedOf supplies the time for both tie cases.
 */
package cn.brivovia.gamemanager.lib.util;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

final class CacheOrderComparator implements Comparator{
	@Override
	public int compare(Object object1, Object object2) {
		return compareEntries((InstalledGameHolder) object1, (InstalledGameHolder) object2);
	}
	/**
	 * 按标记、缓存大小和更新时间排序
	 * @param first
	 * @param second
	 * @return 负值表示first在前，正值表示first在后
	 */
	public int compareEntries(InstalledGameHolder first, InstalledGameHolder second) {
		if (first.flagged && !second.flagged) {
			// 已标记的置前
			return -1;
		} else if (!first.flagged && second.flagged) {
			// 已标记的置前
			return 1;
		} else if(first.cachedSize==null && second.cachedSize!=null) {
			// Only one size is known here: a known size of 0 or less puts the unknown entry first,
			// a positive one puts it second, so null against 5 gives 1.
			return second.cachedSize <=0 ? -1: 1;
		} else if (first.cachedSize!=null && second.cachedSize==null) {
			return first.cachedSize <=0 ? 1 : -1;
		} else if (first.cachedSize==null && second.cachedSize==null) {
			// 均未获取大小时，较新的置前
			return lastModifiedOf(first)>lastModifiedOf(second) ? -1 : (lastModifiedOf(first)<lastModifiedOf(second) ? 1 : 0);
		} else if (first.cachedSize<=0 && second.cachedSize>0) {
			return 1;
		} else if (first.cachedSize>0 && second.cachedSize<=0) {
			return -1;
		} else if (first.cachedSize == 0 && second.cachedSize==0) {
			// 大小均为0时，较新的置前
			return lastModifiedOf(first)>lastModifiedOf(second) ? -1 : (lastModifiedOf(first)<lastModifiedOf(second) ? 1 : 0);
		} else{
			// 按大小排序，较大的置前
			return first.cachedSize > second.cachedSize ? -1 : (first.cachedSize < second.cachedSize ? 1 : 0);
		}
	}

	/**
	 * Reads lastUpdateTime from GINGERBREAD on, otherwise the modification time of the file at
	 * sourceDir.
	 */
	private long lastModifiedOf(InstalledGameHolder holder) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
	    		holder.gameInfo.lastUpdateTime : new File(holder.gameInfo.sourceDir).lastModified();
	}
}
