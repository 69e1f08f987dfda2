/*
 * Hosts a forum page in an embedded web view with a header title bar, browser back, forward and
 * refresh buttons, and a bookmark check box. The constructor wires the web view's chrome, client
 * and download handlers, applies cache and image settings, and attaches this object as the click
 * and check listener. onShow registers for title and no-image events on the event bus and opens
 * the URL passed as its argument. onHide unregisters the same two events and tears the web view
 * down. Bookmark toggles go through BookmarkDao and are announced with a toast and an event-bus
 * message.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.BookmarkDao;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.HashMap;
import java.util.Map;

public class ForumPage extends BrowserWebPage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    TextView titleView;
    boolean pendingLoad;
    String url;
    /**
     * Tracks whether the refresh button currently shows the stop icon; only updateRefreshButton
     * writes it, and toggleRefresh reads it to choose between stop and reload.
     */
    private boolean refreshing = false;
    private ImageButton refreshButton;
    ImageButton backButton;
    ImageButton forwardButton;
    Map extras = new HashMap();
    CheckBox bookmarkCheckBox;
    /**
     * Looked up once when the page is built; onCheckedChanged uses it to add and remove bookmarks.
     */
    BookmarkDao bookmarkModel = (BookmarkDao) ServiceLocator.getService(BookmarkDao.class);

    public ForumPage(Context context) {
        super(context, cn.brivovia.gameb.R.layout.main_forum_page);

        // Handed this page and the loading progress indicator view from the layout.
        webView.setWebChromeClient(new TitleProgressChromeClient(this,
                findViewById2(cn.brivovia.gameb.R.id.loadingProgressIndicator)));
        webView.setWebViewClient(new TabWebViewClient(this));
        webView.setDownloadListener(new ForumDownloadListener(this));
       
        
        //初始化一些Settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        // Pages are always fetched from the network rather than the HTTP cache; images follow the
        // stored preference, which onMessage can later change while the page is open.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        boolean noImages = app.getPreferences().getBoolean("pref_no_images", false);
        webSettings.setLoadsImagesAutomatically(!noImages);
        
        initTitleBar();

        refreshButton = (ImageButton) findViewById2(cn.brivovia.gameb.R.id.btnBrowserRefreshOrStopLoading);
        refreshButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById2(cn.brivovia.gameb.R.id.btnBrowserBack);
        backButton.setOnClickListener(this);
        forwardButton = (ImageButton) findViewById2(cn.brivovia.gameb.R.id.btnBrowserForward);
        forwardButton.setOnClickListener(this);

        bookmarkCheckBox = (CheckBox) findViewById2(cn.brivovia.gameb.R.id.cbBrowserBookmark);
        bookmarkCheckBox.setOnCheckedChangeListener(this);
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById2(cn.brivovia.gameb.R.id.tvHeaderBarTitle);

        findViewById2(cn.brivovia.gameb.R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(cn.brivovia.gameb.R.id.btnSearch).setVisibility(View.INVISIBLE);

        titleView.setOnClickListener(this);
    }

    @Override
    public void onShow(Object args) {
        // Both listeners are added here and removed in onHide, so the page reacts to these events
        // only while it is shown.
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.addListener(MessageType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
        pendingLoad = false;
        if (args != null) {
            // args is expected to be the URL string; any other non-null type throws a
            // ClassCastException.
            webView.openUrl((String) args);
        }
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);
    }


    @Override
    public void onHide() {
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        eventBus.removeListener(MessageType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
        // The web view is detached from its parent before being destroyed, and its cache,
        // including disk files, is cleared first.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.clearCache(true);
        webView.destroy();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case cn.brivovia.gameb.R.id.btnHeaderBarBack: {
                    // Asks for this page to be popped by sending a POP_PAGE message on the event
                    // bus.
                    eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
                }
                break;
                case cn.brivovia.gameb.R.id.tvHeaderBarTitle: {
                	scrollToTop(webView, false);
                }
                break;
                case cn.brivovia.gameb.R.id.btnBrowserBack: {
                    webView.goBack();
                }
                break;
                case cn.brivovia.gameb.R.id.btnBrowserForward: {
                    webView.goForward();
                }
                break;
                case cn.brivovia.gameb.R.id.btnBrowserRefreshOrStopLoading: {
                	toggleRefresh();
                }
                break;
            }
        } catch (Exception e) {
        
        }
    }

    /**
     * Flips between reload and stop. With refreshing false, the view reloads and the button ends
     * on the stop icon with refreshing true; with refreshing true, loading stops and the button
     * returns to the refresh icon. The first updateRefreshButton call only reapplies the current
     * state.
     */
    public void toggleRefresh() {
    	try {
    		updateRefreshButton(refreshing); 
            if (refreshing) {
                webView.stopLoading();
            } else {
                webView.reload();
            }
			updateRefreshButton(!refreshing);
		} catch (Exception e) {

		}
	}

	/**
	 * Sets the icon and records the state; the parameter shadows the field, so this.refreshing is
	 * needed on the last line.
	 */
	public void updateRefreshButton(boolean refreshing) {
		if (refreshing) {
			refreshButton.setImageResource(cn.brivovia.gameb.R.drawable.btn_browser_control_stop_selector);	
		} else {
			refreshButton.setImageResource(cn.brivovia.gameb.R.drawable.btn_browser_control_refresh_selector);
		}
		this.refreshing = refreshing;
	}
	
	@Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        Logger.debug(btn.isEnabled() + "," + btn.isPressed());
        // Reacting only to an enabled box that is being pressed keeps programmatic setChecked
        // calls from adding or removing bookmarks.
        if (btn.isEnabled() && btn.isPressed() && webView != null) {
            if (isChecked) {
                String url = webView.getOriginalUrl();
                Logger.debug(url + ",");
                String title = webView.getTitle();
                // A page without a title is bookmarked under its URL, so title is null only when
                // url is too.
                title = (title != null) ? title : url;
                Logger.debug(url + "," + title);
                if (url != null && title != null) {
                    int id = bookmarkModel.addBookmark(title, url);
                    Logger.debug(id + "");
                    // A positive id means a row was inserted; otherwise no toast or event is sent.
                    if (id > 0) {
                        app.showAnimationsToast("收藏成功!", null, 0, 0);
                        eventBus.sendMessageArg1(MessageType.FAVORITE_BOOKMARK_ADD, null, 3);
                    }
                }
            } else {
                Logger.debug(bookmarkModel + ",");
                String url = webView.getOriginalUrl();
                if (url != null) {
                    // Removes bookmarks matching the page's original URL; zero affected rows means
                    // no toast and no event.
                    Integer affectedRows = bookmarkModel.removeBookmarkByUrl(url);
                    Logger.debug(affectedRows + "");
                    if (affectedRows > 0) {
                        app.showAnimationsToast("取消成功!", null, 0, 0);
                        eventBus.sendMessageArg1(MessageType.FAVORITE_BOOKMARK_REMOVE, null, 3);
                    }
                }
            }
            // Counted after any user toggle, whether or not a bookmark was actually added or
            // removed.
            StatReporter.getInstance().countStat("btn_collet`lt``");
        }
    }

    @Override
    public void onMessage(PooledMessage msg) {
        switch (msg.type) {
            case WEBVIEW_EVENT_SET_TITLE: {
                // The title event travels on a shared bus, so only titles whose sender is this
                // page's web view are applied.
                if (msg.obj2 == webView) {
                    String title = (String) msg.obj;
                    titleView.setText(title);
                }
            }
            break;
            case TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE: {
                // Applied live to the open page, mirroring the preference read in the constructor.
                Boolean noImages = (Boolean) msg.obj;
                webView.getSettings().setLoadsImagesAutomatically(!noImages);
            }
            break;
        }
    }
}
