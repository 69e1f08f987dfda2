/*
 * Orders InstalledGameHolder entries by install or update time, newest first; compare casts both
 * arguments, so every element must be an InstalledGameHolder.
 */
package cn.brivovia.gamemanager.lib.util;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

final class ReverseTimeComparator implements Comparator{
	@Override
	public int compare(Object object1, Object object2) {
		return compareEntries((InstalledGameHolder) object1, (InstalledGameHolder) object2);
	}
	public int compareEntries(InstalledGameHolder first, InstalledGameHolder second) {
		// Newest first. Equal times give 0.
		long firstTime = lastModifiedOf(first);
		long secondTime = lastModifiedOf(second);
		return firstTime > secondTime ? -1 : (firstTime < secondTime ? 1 : 0);
	}
	
	/**
	 * From GINGERBREAD on this reads lastUpdateTime; before that, the modification time of the
	 * file at sourceDir.
	 */
	private long lastModifiedOf(InstalledGameHolder holder) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
	    		holder.gameInfo.lastUpdateTime : new File(holder.gameInfo.sourceDir).lastModified();
	}
}
