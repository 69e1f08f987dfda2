/*
 * Download listener for one image load: progress is ignored, errors are only printed, and
 * completion logs the cache key and posts a BackgroundSetter to the UI thread.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.api.network.DownloadListener;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

class ImageLoadCallback implements DownloadListener {

    final ImageLoadTask parentTask;

    ImageLoadCallback(ImageLoadTask parentTask) {
        this.parentTask = parentTask;
    }

    @Override
    public void onProgress(long total, long downloaded) {
    }

    @Override
    public void onComplete() {
        Logger.debug("loadImg>>" + parentTask.cacheKey);
        // UI work goes through runOnUiThread because the completion callback may arrive on a
        // worker thread.
        TaskExecutor.runOnUiThread(new BackgroundSetter(this));
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
