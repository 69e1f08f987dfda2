/*
 * Orders game list items by when their package was last updated, newest first; PlayGamesPage picks
 * it when no play-time data is present.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

class InstallTimeComparator implements Comparator {
    final PlayGamesPage owner;

    InstallTimeComparator(PlayGamesPage owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareItems((ItemDataWrapper) arg0, (ItemDataWrapper) arg1);
    }

    /**
     * Newest update time first. Equal times return 0.
     */
    public int compareItems(ItemDataWrapper item1, ItemDataWrapper item2) {
        long time1 = getSortTime(item1);
        long time2 = getSortTime(item2);
        return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
    }

    private long getSortTime(ItemDataWrapper item) {
        // API 9 and later read the recorded package update time; older versions fall back to the
        // APK file's modification time, which File reports as 0 if the file is missing.
        if (Build.VERSION.SDK_INT >= 9) {
            return item.gameInfo.lastUpdateTime;
        } else {
            File srcFile = new File(item.gameInfo.sourceDir);

            return srcFile.lastModified();
        }
    }
}
