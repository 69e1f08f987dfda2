/*
 * WebViewClient for RemotePage that keeps the base URL routing and drives the page's views. On
 * page start it shows the loading view; on a load error it sets the error flag and updates the
 * views; on finish it updates the views.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.module.logging.Logger;

class RemoteWebViewClient extends UrlRouterWebViewClient {

  final RemotePage remotePage;

  RemoteWebViewClient(RemotePage remotePage) {
    this.remotePage = remotePage;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    Logger.debug("aaaa>>>>" + errorCode + "," + description + "," + failingUrl);
    // pageError is set before initDependencies, so the error panel is chosen even when the network
    // is up.
    remotePage.pageError = true;
    remotePage.initDependencies();
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    remotePage.initDependencies();
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    remotePage.networkErrorView.setVisibility(View.GONE);
    remotePage.loadingView.setVisibility(View.VISIBLE);
    remotePage.webView.setVisibility(View.GONE);
  }
}
