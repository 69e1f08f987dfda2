package cn.brivovia.gamemanager.biz.account.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import cn.brivovia.gamemanager.biz.directurl.UrlDirector;

/**
 * Download links in a WebBrowserPage: UrlDirector takes the ones it knows (game downloads); any
 * other file is handed to the system through ACTION_VIEW.
 */
class WebDownloadListener implements DownloadListener {
    final WebBrowserPage page;

    WebDownloadListener(WebBrowserPage page) {
        this.page = page;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        if (UrlDirector.handleUrl(url, page.webView.getUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            page.context2.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
