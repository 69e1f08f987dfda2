/*
 * The main-thread step of LoadTask looks the drawable up again by cache key and tells the
 * callback.
 */
package cn.brivovia.gamemanager.module.cache;

import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;

class LoadResultDispatcher implements Runnable {
    final LoadTask task;

    LoadResultDispatcher(LoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // An entry evicted before this runs is reported to onFailed with null.
        RecyclableBitmapDrawable drawable = task.memoryCache.get(task.cacheKey);
        if (drawable != null) {
            task.callback.onLoaded(task.url, drawable);
        } else {
            task.callback.onFailed(task.url, drawable);
        }
    }
}
