package cn.brivovia.gamemanager.biz.gamedetail;

import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;

/**
 * Web view client for a CommentPage: once the comment list has loaded, the web view takes the
 * focus back from the input box.
 */
class CommentWebViewClient extends UrlRouterWebViewClient {

    final CommentPage page;

    CommentWebViewClient(CommentPage page) {
        this.page = page;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        page.initDependencies();
    }
}
