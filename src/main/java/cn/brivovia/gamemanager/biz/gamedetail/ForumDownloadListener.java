package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import cn.brivovia.gamemanager.biz.directurl.UrlDirector;

/**
 * Download links in a ForumPage: UrlDirector takes the ones it knows (game downloads); any other
 * file is handed to the system through ACTION_VIEW.
 */
class ForumDownloadListener implements DownloadListener {
    final ForumPage host;

    ForumDownloadListener(ForumPage host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        if (UrlDirector.handleUrl(url, host.webView.getUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            host.context2.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
