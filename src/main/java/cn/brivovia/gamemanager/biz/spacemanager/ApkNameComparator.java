/*
 * Orders package-list entries by their subtext using String.compareTo, which is case-sensitive and
 * compares character by character.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import cn.brivovia.gamemanager.model.pojo.ToastDisplayInfo;

import java.util.Comparator;

class ApkNameComparator implements Comparator {
    final SpaceManagerPkgsPage outerPage;

    @Override
    public int compare(Object object1, Object object2) {
        return compareNames((ToastDisplayInfo) object1, (ToastDisplayInfo) object2);
    }

    public ApkNameComparator(SpaceManagerPkgsPage this$0) {
        outerPage = this$0;
    }

    public int compareNames(ToastDisplayInfo object1, ToastDisplayInfo object2) {
        // A prefix sorts first: A comes before Abc, since compareTo returns the length difference.
        return object1.subtext.compareTo(object2.subtext);
    }

}
