/*
 * Orders game list items for PlayGamesPage when last-play data exists: badged items first, then by
 * last-open timestamp, with update time as a tiebreak. compare only casts its arguments, so the
 * list must hold nothing but ItemDataWrapper objects.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

class PlayTimeComparator implements Comparator {
    final PlayGamesPage owner;

    PlayTimeComparator(PlayGamesPage owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareItems((ItemDataWrapper)arg0, (ItemDataWrapper)arg1);
    }

    /**
     * Badged items come first. Next come positive timestamps, newest first, then missing or
     * non-positive ones. Two zero or two missing timestamps fall back to update time, newest
     * first. A missing timestamp sorts ahead of a non-positive one. Equal items compare as 0.
     */
    public int compareItems(ItemDataWrapper item1, ItemDataWrapper item2) {
        // showNewIcon的游戏往前排
        if (item1.showNewIcon && !item2.showNewIcon) {
            return -1;
        } else if (!item1.showNewIcon && item2.showNewIcon) {
            return 1;
        }
        // 按上次打开时间排序
        if (item1.timestamp == null && item2.timestamp != null) {
            // item1 has no timestamp; it goes ahead of a zero or negative timestamp but behind a
            // positive one, e.g. null against 1700 returns 1, null against 0 returns -1.
            if (item2.timestamp <= 0) {
                return -1;
            } else {
                return 1;
            }
        } else if (item1.timestamp != null && item2.timestamp == null) {
            if (item1.timestamp <= 0) {
                return 1;
            } else {
                return -1;
            }
        } else if (item1.timestamp != null && item2.timestamp != null) {
            // Two different non-positive values, such as -5 and 0, skip the zero branch and reach
            // the plain descending comparison, so 0 sorts ahead of -5.
            if (item1.timestamp <= 0 && item2.timestamp > 0) {
                return 1;
            } else if (item1.timestamp > 0 && item2.timestamp <= 0) {
                return -1;
            } else if (item1.timestamp == 0 && item2.timestamp == 0) {
                if (getSortTime(item1) < getSortTime(item2)) {
                    return 1;
                } else if (getSortTime(item1) > getSortTime(item2)) {
                    return -1;
                } else {
                    return 0;
                }
            } else if (item1.timestamp > item2.timestamp) {
                return -1;
            } else if (item1.timestamp < item2.timestamp) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return getSortTime(item1) < getSortTime(item2) ? 1
                    : (getSortTime(item1) > getSortTime(item2) ? -1 : 0);
        }
    }

    private long getSortTime(ItemDataWrapper item) {
        // Same version split as InstallTimeComparator: recorded package update time on API 9 and
        // later, otherwise the APK file's modification time.
        if (Build.VERSION.SDK_INT >= 9) {
            return item.gameInfo.lastUpdateTime;
        } else {
            File srcFile = new File(item.gameInfo.sourceDir);

            return srcFile.lastModified();
        }
    }
}
