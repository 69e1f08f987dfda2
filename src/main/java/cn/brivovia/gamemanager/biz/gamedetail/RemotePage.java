/*
 * Web page that loads a URL passed to onShow into the inherited WebView and switches between a
 * loading view, the WebView and an error panel. RemoteWebViewClient shows the loading view when a
 * page starts, sets pageError on a load error, and calls initDependencies when a page finishes or
 * fails. initDependencies then shows the WebView or the error panel based on network state and
 * pageError. While the page is shown, the header title follows WEBVIEW_EVENT_SET_TITLE messages
 * for this WebView, and the header buttons handle back, refresh with cache clearing, and reload.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class RemotePage extends BrowserWebPage implements View.OnClickListener {

  private TextView titleView;

  /**
   * Shared with RemoteWebViewClient, which switches them when a page starts loading.
   */
  View loadingView, networkErrorView;

  /**
   * Set by RemoteWebViewClient on a load error and cleared by refresh or reload before the page
   * reloads.
   */
  boolean pageError = false;

  private TextView errorText;

  private ImageView errorImage;

  HttpClient httpClient = new DefaultHttpClient();


  public RemotePage(Context context) {
    super(context, R.layout.remote_page);

    webView.setWebViewClient(new RemoteWebViewClient(this));

    findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
    titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
    // Tapping the title calls the page's resetScroll through RetryClickListener.
    titleView.setOnClickListener(new RetryClickListener(this));
    // The header's btnSelectAll button is reused as the refresh button.
    Button btnRefresh = (Button) findViewById2(R.id.btnSelectAll);
    btnRefresh.setText(context.getResources().getString(R.string.refresh));
    btnRefresh.setVisibility(View.VISIBLE);
    btnRefresh.setOnClickListener(this);

    Button btnReload = ((Button) findViewById2(R.id.btnReload));
    btnReload.setOnClickListener(this);

    View mReloadRv = findViewById2(R.id.loadingRv);
    networkErrorView = mReloadRv.findViewById(R.id.llNetWorkUnavailableNotice);
    mReloadRv.findViewById(R.id.btnReload).setVisibility(View.GONE);
    mReloadRv.findViewById(R.id.loadingView).setVisibility(View.GONE);
    errorImage = (ImageView) networkErrorView.findViewById(R.id.net_err_img);
    errorText = (TextView) networkErrorView.findViewById(R.id.net_err_text);

    loadingView = findViewById2(R.id.loadingTv);

    // The loading view stays up until the first page finishes or fails.
    networkErrorView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    webView.setVisibility(View.GONE);

    webView.setOnTouchListener(new FocusTouchListener(this));

  }

  @Override
  public void onShow(Object params) {
    eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
    // A null parameter loads nothing.
    if (params != null) {
      webView.loadUrl((String) params);
    }
  }

  /**
   * Shows the error panel when the network is unavailable or the last load failed; otherwise it
   * shows the WebView and hides the error panel.
   */
  final void initDependencies() {

    if (NetworkStateHelper.getNetworkState() == NetworkState.UNAVAILABLE) {
      showErrorView();
    } else {
      if (pageError) {
        showErrorView();
      } else {
        webView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
      }
    }
  }


  @Override
  public void onHide() {
    // Removes the listener added in onShow, then detaches the WebView from its parent and destroys
    // it. The isDestroyed check skips a view that is already destroyed.
    eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
    app.clearFromNotificationKeys();
    if (webView != null && !webView.isDestroyed()) {
      ViewGroup parent = (ViewGroup) webView.getParent();
      if (parent != null) {
        parent.removeView(webView);
      }
      webView.destroy();
    }
  }

  @Override
  public boolean onBackPressed() {
    // Steps back through WebView history first and pops the page only when no history is left.
    // Returns true either way.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnHeaderBarBack:
        onBackPressed();
        break;
      case R.id.btnSelectAll:
        // Refresh clears the error flag and the WebView cache, updates the visible views, then
        // reloads. btnReload does the same without clearing the cache.
        this.pageError = false;
        webView.clearCache(true);
        this.initDependencies();
        webView.reload();
        break;

      case R.id.btnReload:
        this.pageError = false;
        this.initDependencies();
        webView.reload();
        break;

    }
  }

  @Override
  public void onMessage(PooledMessage msg) {
    switch (msg.type) {
      case WEBVIEW_EVENT_SET_TITLE:
        // Title events from other WebViews are ignored by comparing obj2 with this page's WebView.
        if (msg.obj2 == webView) {
          titleView.setText((String) msg.obj);
        }
        break;
      default:
        super.onMessage(msg);
        break;
    }
  }

  /**
   * Offline selects the network-unavailable image and text; otherwise the load-error pair is used.
   * Then only the error panel is left visible.
   */
  private void showErrorView() {
    NetworkState status = NetworkStateHelper.getNetworkState();
    int resId = (status == NetworkState.UNAVAILABLE ? R.drawable.net
        : R.drawable.load_err);
    int txtId = (status == NetworkState.UNAVAILABLE ? R.string.more_packet_network_unavailable_notice
        : R.string.network_load_err);
    errorImage.setBackgroundResource(resId);
    errorText.setText(txtId);
    networkErrorView.setVisibility(View.VISIBLE);
    webView.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
  }

}
