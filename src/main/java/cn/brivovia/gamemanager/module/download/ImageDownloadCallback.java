package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.api.network.DownloadListener;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;

import org.json.JSONObject;

import java.io.File;

/**
 * Finishes an image download started for a web page: moves the temporary file to its place,
 * records it as downloaded and answers the page's callback with the local path or the error.
 */
class ImageDownloadCallback implements DownloadListener {
    final ImageDownloadManager host;
    final String url;
    final File tempFile;
    final String filePath;
    final BrowserTab tab;
    final String callbackId;

    ImageDownloadCallback(ImageDownloadManager host, String url, File tempFile, String filePath, BrowserTab tab,
                          String callbackId) {
        this.host = host;
        this.url = url;
        this.tempFile = tempFile;
        this.filePath = filePath;
        this.tab = tab;
        this.callbackId = callbackId;
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
        // The page is told only the outcome.
    }

    @Override
    public void onComplete() {
        host.pendingImages.remove(filePath);
        // renameTo reports failure by returning false instead of throwing. That case goes through
        // onError, so the temporary file is still deleted and the page still gets an answer.
        if (tempFile.renameTo(new File(filePath))) {
            host.downloadedImages.put(filePath, "");
            try {
                JSONObject object = new JSONObject();
                object.put("path", "file://" + filePath);
                JSBridgeCaller.callbackWithJson(tab, callbackId, BrivoViaClientJSBridge.genCallbackJson(true, "", object));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onError(new Exception("rename failed: " + filePath));
        }
    }

    @Override
    public void onError(Exception error) {
        host.pendingImages.remove(filePath);
        // The result of delete is ignored. After a failed rename this removes the leftover
        // temporary file; if the file is already gone, delete just returns false.
        tempFile.delete();
        try {
            // The failure reply carries the source URL in its message and an empty string as data,
            // never the local path.
            JSBridgeCaller.callbackWithJson(tab, callbackId,
                    BrivoViaClientJSBridge.genCallbackJson(false, "download error:" + url, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
