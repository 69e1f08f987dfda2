package cn.brivovia.gamemanager.biz.util;

import android.content.pm.PackageInfo;

import java.util.Comparator;

final class PackageInfoComparator implements Comparator {
    
    /**
     * Orders by packageName ascending. Both items must be PackageInfo with non-null names.
     */
    public int comparePackageInfo(PackageInfo p1, PackageInfo p2) {
        return p1.packageName.compareTo(p2.packageName);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return comparePackageInfo((PackageInfo) lhs, (PackageInfo) rhs);
    }
}
