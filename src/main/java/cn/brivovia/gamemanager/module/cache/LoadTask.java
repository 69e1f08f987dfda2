/*
 * A background job for one image request. It decodes the local copy, downloads the image when no
 * drawable results, decodes again, stores the result in BitmapCache and posts a
 * LoadResultDispatcher to the main thread. The fields carry the request from
 * ImageLoader.loadBitmap. When no drawable results, nothing is cached or posted and the callback
 * is never called.
 */
package cn.brivovia.gamemanager.module.cache;

import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;

final class LoadTask implements Runnable {
    final BrivoViaClientApplication application;
    final String url;
    final int width;
    final int height;
    final float roundRadius;
    final boolean circle;
    final BitmapCache memoryCache;
    final String cacheKey;
    final ImageLoadCallback callback;

    LoadTask(BrivoViaClientApplication application, String url, int width, int height,
             float roundRadius, boolean circle, BitmapCache memoryCache, String cacheKey, ImageLoadCallback callback) {
        this.application = application;
        this.url = url;
        this.width = width;
        this.height = height;
        this.roundRadius = roundRadius;
        this.circle = circle;
        this.memoryCache = memoryCache;
        this.cacheKey = cacheKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        String localPath = ImageLoader.getLocalFilePath(application, url);
        RecyclableBitmapDrawable ret = ImageLoader.decodeLocalFile(localPath, width, height, roundRadius, circle);
        Logger.debug("load from local:" + url + " , " + ret);
        // 如果本地文件不存在则从网络下载
        boolean noPics = BrivoViaClientApplication.instance().getPreferences().getBoolean("pref_no_images", false);
        // A download is tried only when decoding gave nothing and the network state is not
        // UNAVAILABLE. It writes straight to the path the decode reads.
        if (!noPics && ret == null && NetworkStateHelper.getNetworkState() != NetworkState.UNAVAILABLE) {
            boolean success = NetClient.download(url, new File(localPath), null);
            Logger.debug("downloadFile success: " + success);
            if (success) {
                ret = ImageLoader.decodeLocalFile(localPath, width, height, roundRadius, circle);
            }
        }

        if (ret != null) {
            // Stored before posting so the dispatcher finds it by cacheKey; put also marks it as
            // displaying.
            memoryCache.put(cacheKey, ret);
            TaskExecutor.postToMainThread(new LoadResultDispatcher(this));
        }
    }
}
