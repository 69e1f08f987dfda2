/*
 * Shows a web page with a header title, a back button and a search button, routing page loads
 * through UrlRouterWebViewClient. onShow subscribes to title events and opens the URL argument.
 * onHide unsubscribes, clears notification keys and destroys the web view if it is still alive.
 * Title clicks go to TitleClickListener, which resets the scroll.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

public class SpecialPage extends BrowserWebPage implements View.OnClickListener {
    private TextView titleView;

    public SpecialPage(Context context) {
        super(context, R.layout.main_special_page);
        webView.setWebViewClient(new UrlRouterWebViewClient());
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnSearch).setOnClickListener(this);
        titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setOnClickListener(new TitleClickListener(this));
    }

    @Override
    public void onShow(Object args) {
        eventBus.addListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        if (args != null) {
            webView.openUrl((String) args);
        }
        // Touch scrolling is enabled while shown and switched off in onHide before the web view is
        // destroyed.
        setTouchScrollEnabled(true);
    }

    @Override
    public void onHide() {
        eventBus.removeListener(MessageType.WEBVIEW_EVENT_SET_TITLE, this);
        app.clearFromNotificationKeys();
        // The isDestroyed check keeps a second onHide from touching a web view already torn down.
        if (webView != null && !webView.isDestroyed()) {
            setTouchScrollEnabled(false);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false without consulting the web view's history.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack: {
                eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
            }
            break;
            case R.id.btnSearch: {
                PageNavigator.openSearchPage();
                StatReporter.getInstance().countStat("btn_newsearch`lby``");
            }
            break;
        }
    }

    @Override
    public void onMessage(PooledMessage msg) {
        switch (msg.type) {
            case WEBVIEW_EVENT_SET_TITLE: {
                // Only titles sent by this page's own web view are shown.
                if (msg.obj2 == webView) {
                    String title = (String) msg.obj;
                    titleView.setText(title);
                }
            }
            break;
            default:
                // Other message types fall through to the base page's handler.
                super.onMessage(msg);
        }
    }
}
