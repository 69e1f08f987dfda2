/*
 * Watches one directory with FileObserver and mirrors deletions into the host
 * ImageDownloadManager's downloadedImages collection. A deleted file's full path is removed from
 * that collection. Deleting the watched directory itself empties the collection, then stops and
 * restarts watching.
 */
package cn.brivovia.gamemanager.module.download;

import android.os.FileObserver;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

/**
 * Keeps the set of downloaded images in step with the watched directory.
 *
 */
class CacheDirObserver extends FileObserver {

    final ImageDownloadManager host;
    private String watchedPath;

    public CacheDirObserver(ImageDownloadManager mainClass, String path, int mask) {
        super(path, mask);
        this.host = mainClass;
        watchedPath = path;
    }

    @Override
    public void onEvent(int event, String filename) {
        // The event value is compared by equality, so only a value exactly equal to DELETE or
        // DELETE_SELF is handled and every other event is ignored.
        if (event == FileObserver.DELETE) {
            // The key is rebuilt as watchedPath + "/" + filename, so only entries stored in
            // exactly that form are removed.
            host.downloadedImages.remove(watchedPath + "/" + filename);
        } else if (event == FileObserver.DELETE_SELF) {
            host.downloadedImages.clear();
            stopWatching();
            BusinessUtil.getWebImagesDir(BrivoViaClientApplication.instance());
            startWatching();
        }
    }
}
