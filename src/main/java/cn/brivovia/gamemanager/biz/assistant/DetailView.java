/*
 * A browser page for assistant details whose web view routes URLs through UrlRouterWebViewClient
 * and turns off URL direction handling. Shown data is loaded as a URL, and hiding detaches and
 * destroys the web view. The top bar's hide and back buttons report to the MenuCallback given
 * through setCallback.
 */
package cn.brivovia.gamemanager.biz.assistant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.module.message.MessageType;

public class DetailView extends BrowserWebPage {

    /**
     * Both top bar listeners call through this, so it must be set before either button is clicked.
     */
    protected MenuCallback menuCallback;

    public void setCallback(MenuCallback cb) {
        this.menuCallback = cb;
    }

    public DetailView(Context context) {
        super(context, R.layout.assistant_details_page);

        webView.setWebViewClient(new UrlRouterWebViewClient());
        webView.setShouldHandleUrlDirection(false);
        initTopBar();
    }

    @Override
    public void onShow(Object data) {
        if (data != null) {
            String url = (String) data;
            webView.loadUrlResolved(url);
        }
    }

    @Override
    public void onHide() {
        // Detaching first keeps the layout from holding a destroyed view; the destroyed check
        // makes a second call do nothing.
        if (webView != null && !webView.isDestroyed()) {
            ViewGroup vg = (ViewGroup) webView.getParent();
            if (vg != null) {
                vg.removeView(webView);
            }
            webView.destroy();
        }
    }

    /**
     * Destroys the web view before the page is dropped.
     */
    public void release() {
        onHide();
    }

    private void initTopBar() {
        RelativeLayout topBarLayoutView = (RelativeLayout) findViewById2(R.id.top_bar_linearlayout);
        // back button
        topBarLayoutView.findViewById(R.id.btnHeaderBarBack).setVisibility(View.GONE);
        ((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText(R.string.assistant_detail_text);
        // The top bar's right-hand hideBtn becomes the button that closes the menu.
        Button btObtainGift = (Button) topBarLayoutView.findViewById(R.id.hideBtn);
        // 设置右边标题
        CharSequence hide = this.context2.getResources().getText(R.string.assistant_hide_btn_text);
        // 设置可见
        btObtainGift.setText(hide);
        btObtainGift.setVisibility(View.VISIBLE);
        btObtainGift.setOnClickListener(new HideButtonListener(this));

        // Made visible and wired to dismiss the details through the callback.
        ImageButton backButton = (ImageButton) topBarLayoutView.findViewById(R.id.btnHeaderBarBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new BackButtonListener(this));
    }

    @Override
    public boolean onBackPressed() {
        // Asks the sliding menu to rebound with arg1 3, and returns false so the back press is not
        // counted as handled here.
        eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
        return false;
    }
}
