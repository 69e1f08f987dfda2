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
     * Newest update time first. Equal times return 1, so this never returns 0.
     */
    public int compareItems(ItemDataWrapper item1, ItemDataWrapper item2) {
        return getSortTime(item1) > getSortTime(item2) ? -1 : 1;
    }

    /**
     * Same source as PlayTimeComparator: lastUpdateTime on API 9 and later, otherwise the APK
     * file's modification time.
     */
    private long getSortTime(ItemDataWrapper item) {
        if (Build.VERSION.SDK_INT >= 9) {
            return item.gameInfo.lastUpdateTime;
        } else {
            File srcFile = new File(item.gameInfo.sourceDir);

            return srcFile.lastModified();
        }
    }
}
