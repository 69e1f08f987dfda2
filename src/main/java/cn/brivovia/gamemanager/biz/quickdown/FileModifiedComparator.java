/*
 * Orders files by last-modified time, oldest first, so the collected download files can be sorted
 * before processing; the stored manager is never read when comparing.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;
import java.util.Comparator;

class FileModifiedComparator implements Comparator {

    final QuickDownloadManager manager;

    @Override
    public int compare(Object o, Object o2) {
        return compareByModified((File) o, (File) o2);
    }

    public FileModifiedComparator(QuickDownloadManager manager){
        this.manager = manager;
    }
    /**
     * Returns 1, -1 or 0 as the first file is newer, older or equally old; e.g. times 2000 and
     * 1000 give 1.
     */
    public int compareByModified(File one, File two) {
        Logger.debug("aasss==" + one.lastModified() + "," + two.lastModified());
        if(one.lastModified() > two.lastModified()){
            return 1;
        }
        return one.lastModified() < two.lastModified() ? -1 : 0;
    }
}
