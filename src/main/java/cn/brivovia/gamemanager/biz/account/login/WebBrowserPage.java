/*
 * In-app browser page on an AccountWebView with back, forward, refresh/stop and bookmark controls.
 * The constructor wires the web view's clients and settings. onShow subscribes to title and
 * no-image messages and loads the URL from the passed JSON; onHide unsubscribes, detaches and
 * destroys the web view, so the two must come in pairs. The loading flag, kept by
 * updateRefreshIcon, decides whether the refresh button stops or reloads.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.common.webpage.AccountWebPage;
import cn.brivovia.gamemanager.biz.account.common.webpage.AccountWebView;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.BookmarkDao;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowserPage extends AccountWebPage implements
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  /**
   * True while the refresh button shows the stop icon; set only in the constructor and in
   * updateRefreshIcon.
   */
  private boolean loading;
  private ImageButton refreshButton;
  Map extras;
  ImageButton backButton;
  ImageButton forwardButton;
  TextView title;
  CheckBox bookmarkCheckBox;
  BookmarkDao bookmarkManager;
  boolean initialized;
  String pendingUrl;

  public WebBrowserPage(Context context1) {
    super(context1, R.layout.account_ucid_forgetpassword_page);
    loading = false;
    extras = new HashMap();


    webView = (AccountWebView)findViewById2(R.id.webview);
    bookmarkManager = (BookmarkDao) ServiceLocator.getService(BookmarkDao.class);
    webView.setWebChromeClient(new ProgressChromeClient(this, findViewById2(R.id.loadingProgressIndicator)));
    webView.setWebViewClient(new ManagedWebViewClient(this));
    webView.setDownloadListener(new WebDownloadListener(this));
    WebSettings websettings = webView.getSettings();
    websettings.setUseWideViewPort(true);
    websettings.setSupportZoom(true);
    // Cache mode 2 is WebSettings.LOAD_NO_CACHE, so pages load from the network instead of the
    // cache.
    websettings.setCacheMode(2);
    // The preference is inverted: pref_no_images true turns automatic image loading off, and a
    // missing preference leaves images on.
    boolean flag = !app.getPreferences().getBoolean("pref_no_images", false);
    websettings.setLoadsImagesAutomatically(flag);
    initHeader();
    refreshButton = (ImageButton) findViewById2(R.id.btnBrowserRefreshOrStopLoading);
    refreshButton.setOnClickListener(this);
    backButton = (ImageButton)findViewById2(R.id.btnBrowserBack);
    backButton.setOnClickListener(this);
    forwardButton = (ImageButton)findViewById2(R.id.btnBrowserForward);
    forwardButton.setOnClickListener(this);
    bookmarkCheckBox = (CheckBox)findViewById2(R.id.cbBrowserBookmark);
    bookmarkCheckBox.setOnCheckedChangeListener(this);
  }

  private void initHeader() {
    title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
    findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
    findViewById2(R.id.btnSearch).setVisibility(View.INVISIBLE);
    title.setOnClickListener(this);
  }

  @Override
  public void onShow(Object obj) {
    eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
    eventBus.addListener(MessageType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
    initialized = false;
    // obj must be a JSONObject; the URL is read from its "obj" key, and nothing loads when that
    // key is absent or null.
    if(obj != null) {
      Log.d("webpage", obj.toString());
      JSONObject jsonobject = (JSONObject) obj;
      if(!jsonobject.isNull("obj")) {
        try {
          webView.loadUrlResolved(jsonobject.getString("obj").toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    // Back and forward start disabled on every show.
    backButton.setEnabled(false);
    forwardButton.setEnabled(false);
  }

  @Override
  public void onHide() {
    eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
    eventBus.removeListener(MessageType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
    // The web view is removed from its parent before destroy(), and its cache is cleared each time
    // the page hides.
    ViewGroup viewgroup = (ViewGroup)webView.getParent();
    if(viewgroup != null)
      viewgroup.removeView(webView);
    webView.clearCache(true);
    webView.destroy();
  }

  @Override
  public boolean onBackPressed() {

    return super.onBackPressed();
  }

  @Override
  public void onClick(View view) {

    // Any exception from a click, including from the web view, is dropped silently.
    try {
      switch (view.getId()) {
        case R.id.btnHeaderBarBack:
          eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
          break;
        case R.id.tvHeaderBarTitle:
          scrollToTop(webView, false);
          break;
        case R.id.btnBrowserRefreshOrStopLoading:
          // Toggles between stopping and reloading the current page.
          initDependencies();
          break;
        case R.id.btnBrowserBack:
          webView.goBack();
          break;
        case R.id.btnBrowserForward:
          webView.goForward();
          break;
        default:
          break;
      }
    } catch (Exception e) {
      return;
    }
  }

  public void initDependencies() {
      try {
        // Example: with loading false this reloads and calls updateRefreshIcon(true), showing the
        // stop icon; a second press stops and restores the refresh icon. Exceptions are ignored.
        if (loading) {
          webView.stopLoading();
        } else {
          webView.reload();
        }
        updateRefreshIcon(!loading);
      }catch(Exception e) {
      }
  }

  public void updateRefreshIcon(boolean isLoading) {

    if (isLoading) {
      refreshButton.setImageResource(R.drawable.btn_browser_control_stop_selector);
    } else {
      refreshButton.setImageResource(R.drawable.btn_browser_control_refresh_selector);
    }

    loading = isLoading;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked) {
    if (Logger.isDebugEnabled()) {
      Logger.debug((new StringBuilder()).append(compoundbutton.isEnabled()).append(",").append(compoundbutton.isPressed()).toString());
    }

    // Requiring isPressed() ties this to user taps, so a setChecked call from code while the box
    // is not pressed changes nothing.
    if (compoundbutton.isEnabled() && compoundbutton.isPressed() && webView != null) {

      if (ischecked) {

        String originalurl = webView.getOriginalUrl();

        if (Logger.isDebugEnabled()) {
          Logger.debug(originalurl + ",");
        }

        // The page title is preferred as the label; the original URL is the fallback.
        String title1;
        if (webView.getTitle() != null) {
          title1 = webView.getTitle();
        } else {
          title1 = originalurl;
        }

        if (Logger.isDebugEnabled()) {
          Logger.debug(originalurl + "," + title1);
        }

        // A bookmark is added only when both URL and label exist; a positive result from
        // addBookmark triggers the toast and FAVORITE_BOOKMARK_ADD.
        if (originalurl != null && title1 != null) {
          int i = bookmarkManager.addBookmark(title1, originalurl);
          if (Logger.isDebugEnabled()) {
            Logger.debug("" + i);
          }
          if (i > 0) {
            app.showAnimationsToast("\u6536\u85CF\u6210\u529F!", null, 0, 0);
            eventBus.sendMessageArg1(MessageType.FAVORITE_BOOKMARK_ADD, null, 3);
          }
        }
      } else {
        if (Logger.isDebugEnabled()) {
          Logger.debug(bookmarkManager + ",");
        }
        String url = webView.getOriginalUrl();
        if (url != null) {
          // Removal is by URL; a count above zero triggers the toast and FAVORITE_BOOKMARK_REMOVE.
          Integer integer = bookmarkManager.removeBookmarkByUrl(url);
          if (Logger.isDebugEnabled()) {
            Logger.debug(integer + "");
          }
          if (integer.intValue() > 0) {
            app.showAnimationsToast("\u53D6\u6D88\u6210\u529F!", null, 0, 0);
            eventBus.sendMessageArg1(MessageType.FAVORITE_BOOKMARK_REMOVE, null, 3);
          }
        }
      }

      // Counted on every user toggle that passes the guard, whether or not a bookmark changed.
      StatReporter.getInstance().countStat("btn_collet`lt``");
    }
  }

  @Override
  public void onMessage(PooledMessage pooledmessage) {

    switch (pooledmessage.type) {
      case WEBVIEW_EVENT_SET_TITLE:
        // Titles from other web views are ignored by comparing obj2 with this page's web view.
        if(pooledmessage.obj2 == webView) {
          title.setText((String)pooledmessage.obj);
        }
        break;
      case TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE:
        Boolean noimageMode = (Boolean)pooledmessage.obj;
        // The message carries the no-image flag, so its negation becomes the automatic
        // image-loading setting.
        webView.getSettings().setLoadsImagesAutomatically(!noimageMode);
        break;
      default:
        // Every other message type is handled by AccountWebPage.
        super.onMessage(pooledmessage);
    }
  }
}
