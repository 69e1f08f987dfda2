/*
 * Runnable that downloads an image URL into a cache file and holds the target views and cache key
 * for the completion callback to read.
 */
package cn.brivovia.gamemanager.activity;

import android.view.View;
import android.widget.ImageView;

import cn.brivovia.gamemanager.api.network.NetClient;

import java.io.File;

/**
 * 加载图片
 */
class ImageLoadTask implements Runnable {

    final View placeholderView;
    final ImageView imageView;
    final String cacheKey;
    final File imageFile;
    final String url;
    final AssistantActivity activity;

    /**
     * tag becomes cacheKey, which the callback logs on completion.
     */
    ImageLoadTask(AssistantActivity assistantActivity, String imageUrl, File cacheFile, String tag, ImageView imageView2, View view3) {
        this.activity = assistantActivity;
        this.url = imageUrl;
        this.imageFile = cacheFile;
        this.cacheKey = tag;
        this.imageView = imageView2;
        this.placeholderView = view3;
    }

    @Override
    public void run() {
        // Only starts the download; the callback receives this task as its parent.
        NetClient.download(url, imageFile, new ImageLoadCallback(this));
    }
}
