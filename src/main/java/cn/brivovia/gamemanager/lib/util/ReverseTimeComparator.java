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
		// Newest first. Equal times give 1 and never 0.
		return lastModifiedOf(first) > lastModifiedOf(second) ? -1 : 1;
	}
	
	private long lastModifiedOf(InstalledGameHolder holder) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
	    		holder.gameInfo.lastUpdateTime : new File(holder.gameInfo.sourceDir).lastModified();
	}
}
