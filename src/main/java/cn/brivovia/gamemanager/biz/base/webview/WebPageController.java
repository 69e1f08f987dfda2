/*
 * Each constructor subscribes the page to fifteen message types on the application's pump.
 * onMessage unpacks each payload (Bundle, InstalledGameInfo, DownloadRecord, JSONObject,
 * MessagePair or a comma string) and routes it to abstract methods or empty hooks that subclasses
 * fill in to reach the web content. Package events end as onPackageStateChanged(gameId, pkgName,
 * stateCode) calls. The lifecycle overrides turn touch scrolling on when the page is shown,
 * reshown or resumed, and off when it is hidden or paused. The class also owns the scrollTopTimer
 * guard that limits animated scroll-to-top.
 */
package cn.brivovia.gamemanager.biz.base.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.webkit.WebView;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import org.json.JSONObject;

public abstract class WebPageController extends BaseWebPage implements MessageListener {
    /**
     * Non-null while an animated scroll-to-top is in progress. It is package-private so that
     * ScrollTopTimer can null it once its 2000 ms window ends.
     */
    CountDownTimer scrollTopTimer;

    public WebPageController(Context context, int layoutId) {
        super(context, layoutId);
        registerListeners();
    }

    public WebPageController(Context context, WebView rootView) {
        super(context, rootView);
        registerListeners();
    }

    /**
     * With animated true, the page runs a 700 ms jQuery scroll and a 2000 ms timer starts. Any
     * further animated call is ignored until the timer clears the guard. With animated false, the
     * view jumps to 0,0 at once, regardless of the guard. Any exception, such as one from a null
     * view, is swallowed.
     */
    protected void scrollToTop(BrowserTab webView, boolean animated) {
        try {
            if (animated) {
                if (this.scrollTopTimer == null) {
                    JSBridgeCaller.evaluateJs(webView, "$('html,body').animate({scrollTop:0},700);", false);
                    this.scrollTopTimer = new ScrollTopTimer(this, 2000L, 1000L);
                    this.scrollTopTimer.start();
                }
            } else {
                webView.scrollTo(0, 0);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Called from both constructors after super(), once BaseWebPage has set eventBus.
     */
    private void registerListeners() {
        this.eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_ENABLE_TOUCH_SCROLL_FOR_WEBVIEW, this);
        this.eventBus.addListener(MessageType.WEBVIEW_PKG_STATES_CHANGE, this);
        this.eventBus.addListener(MessageType.PACKAGE_INSTALLED, this);
        this.eventBus.addListener(MessageType.PACKAGE_UNINSTALLED, this);
        this.eventBus.addListener(MessageType.PACKAGE_START_SILENT_INSTALL, this);
        this.eventBus.addListener(MessageType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        this.eventBus.addListener(MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        this.eventBus.addListener(MessageType.GAME_ID_FOR_INSTALLED_GAMES_LOADED, this);
        this.eventBus.addListener(MessageType.SETTINGS_CHANGED, this);
        this.eventBus.addListener(MessageType.NETWORK_STATE_CHANGED, this);
        this.eventBus.addListener(MessageType.MAIN_ACTIVITY_FINISHED, this);
        this.eventBus.addListener(MessageType.GIFT_STATE_CHANGE, this);
        this.eventBus.addListener(MessageType.FOLLOW_STATE_CHANGE, this);
        this.eventBus.addListener(MessageType.WEBVIEW_EVENT_TRIGGERED, this);
        this.eventBus.addListener(MessageType.ACCOUNT_STATUS_CHANGE, this);
    }

    public void onTouchScrollEnabled(boolean enabled, WebView webView) {
        this.eventBus.addListener(MessageType.GIFT_NEW_COUNT_CHANGED, this);
    }

    public void onGiftNewCountChanged() {
    }

    public void onGiftStateChanged(String state) {
    }

    /**
     * The default routes through callBridge with an empty msgId. BrowserWebPage overrides this.
     */
    public void onPackageStateChanged(int gameId, String pkgName, String state) {
        callBridge(gameId, pkgName, state, "");
    }

    public void onFollowStateChanged(String state) {
    }

    public void onWebViewEvent(String type, String data) {
    }

    public void onAccountStateChanged(String type, String data) {
    }

    @Override // cn.brivovia.gamemanager.module.message.MessageListener
    public void onMessage(PooledMessage msg) {
        // Only the touch-scroll case reads z, and it inverts the message's Boolean: TRUE gives
        // false and FALSE gives true. msg.obj2 must be a WebView.
        boolean z = true;
        switch (msg.type) {
            case WEBVIEW_EVENT_SET_ENABLE_TOUCH_SCROLL_FOR_WEBVIEW:
                if (((Boolean) msg.obj).booleanValue()) {
                    z = false;
                }
                onTouchScrollEnabled(z, (WebView) msg.obj2);
                return;
            case WEBVIEW_PKG_STATES_CHANGE:
                Bundle b2 = (Bundle) msg.obj;
                // The bundle's "data" string is passed on as msgId.
                callBridge(b2.getInt("gameId"), b2.getString("pkgName"), b2.getString("state"), b2.getString("data"));
                return;
            case NETWORK_STATE_CHANGED:
                // msg.obj is an ordinal into NetworkState.values(), so 0 selects the first
                // constant. An index out of range throws ArrayIndexOutOfBoundsException.
                int index = ((Integer) msg.obj).intValue();
                updateUserAgent(NetworkState.values()[index]);
                return;
            case PACKAGE_INSTALLED:
                Bundle bundle = (Bundle) msg.obj;
                InstalledGameInfo installedGameInfo = (InstalledGameInfo) bundle.getParcelable("installed_game_info");
                // A gameId of -1 is dropped. Any other id is reported with state "300".
                if (installedGameInfo.gameId != -1) {
                    onPackageStateChanged(installedGameInfo.gameId, installedGameInfo.packageName, "300");
                    return;
                }
                return;
            case GAME_ID_FOR_INSTALLED_GAMES_LOADED:
                String str = (String) msg.obj;
                // The string must read "gameId,pkgName". For example, "12,a.b" yields gameId 12
                // and pkgName "a.b". A missing comma or a non-numeric id throws an exception,
                // which is not caught here.
                String[] items = str.split(",");
                int gameId = Integer.parseInt(items[0]);
                String pkgName = items[1];
                onPackageStateChanged(gameId, pkgName, "300");
                return;
            case PACKAGE_UNINSTALLED:
                InstalledGameInfo installedGameInfo2 = (InstalledGameInfo) msg.obj;
                if (installedGameInfo2.gameId != -1) {
                    // When DownloadDao still has a record for this game and package, the state
                    // sent is "107". Otherwise it is "0".
                    if (((DownloadDao) ServiceLocator.getService(DownloadDao.class)).getAppRecord(installedGameInfo2.gameId, installedGameInfo2.packageName) != null) {
                        onPackageStateChanged(installedGameInfo2.gameId, installedGameInfo2.packageName, "107");
                        return;
                    } else {
                        onPackageStateChanged(installedGameInfo2.gameId, installedGameInfo2.packageName, "0");
                        return;
                    }
                }
                return;
            case PACKAGE_START_EXTRACTING_DATA_PACKAGE:
                DownloadRecord ri = (DownloadRecord) msg.obj;
                // Each DownloadRecord case sends a fixed code: "205" for extracting, "200" for
                // silent install, "107" for clearing.
                onPackageStateChanged(ri.gameId, ri.packageName, "205");
                return;
            case PACKAGE_START_SILENT_INSTALL:
                DownloadRecord ri2 = (DownloadRecord) msg.obj;
                onPackageStateChanged(ri2.gameId, ri2.packageName, "200");
                return;
            case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE:
                DownloadRecord ri3 = (DownloadRecord) msg.obj;
                onPackageStateChanged(ri3.gameId, ri3.packageName, "107");
                return;
            case SETTINGS_CHANGED:
                onSettingsChanged((String) msg.obj);
                return;
            case MAIN_ACTIVITY_FINISHED:
                destroyWebView();
                return;
            case GIFT_STATE_CHANGE:
                // A null payload becomes "{}", so the page always receives a JSON object string.
                onGiftStateChanged(msg.obj == null ? "{}" : ((JSONObject) msg.obj).toString());
                return;
            case FOLLOW_STATE_CHANGE:
                onFollowStateChanged(msg.obj == null ? "{}" : ((JSONObject) msg.obj).toString());
                return;
            case WEBVIEW_EVENT_TRIGGERED:
                try {
                    // "type" is required and "data" is optional but must be a JSON object. Either
                    // problem throws JSONException, which is caught and printed.
                    JSONObject jsonObject = msg.obj == null ? null : (JSONObject) msg.obj;
                    if (jsonObject != null) {
                        String type = jsonObject.getString("type");
                        JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;
                        onWebViewEvent(type, data == null ? null : data.toString());
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // This case is reached only after onTouchScrollEnabled has added the listener, because
            // registerListeners does not subscribe to it.
            case GIFT_NEW_COUNT_CHANGED:
                onGiftNewCountChanged();
                return;
            case ACCOUNT_STATUS_CHANGE:
                MessagePair messagePair = (MessagePair) msg.obj;
                // Only LOGINED is forwarded, with the pair's second value cast to String. All
                // other login states are dropped.
                if (messagePair.first == LoginState.LOGINED) {
                    onAccountStateChanged("account_state_changed", (String) messagePair.second);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.BaseWebPage
    public void onShow(Object data) {
        super.onShow(data);
        // The hooks split two ways: show, reshow and resume pass true, while hide and both pause
        // methods pass false.
        setTouchScrollEnabled(true);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.BaseWebPage
    public void onHide() {
        super.onHide();
        setTouchScrollEnabled(false);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.BaseWebPage
    public void onPause2() {
        super.onPause2();
        setTouchScrollEnabled(false);
    }

    @Override // cn.brivovia.gamemanager.biz.base.webview.BaseWebPage
    public void onReshow(Object data) {
        super.onReshow(data);
        setTouchScrollEnabled(true);
    }

    @Override
    public void onResume() {
        setTouchScrollEnabled(true);
    }

    @Override
    public void onPause() {
        setTouchScrollEnabled(false);
    }

    /**
     * Receives the state code and message id from package events. WEBVIEW_PKG_STATES_CHANGE
     * supplies the id, and onPackageStateChanged passes an empty one.
     */
    public abstract void callBridge(int gameId, String pkgName, String state, String msgId);

    public abstract void updateUserAgent(NetworkState newState);

    public abstract void onSettingsChanged(String type);

    public abstract void setTouchScrollEnabled(boolean z);

    public abstract void destroyWebView();
}
