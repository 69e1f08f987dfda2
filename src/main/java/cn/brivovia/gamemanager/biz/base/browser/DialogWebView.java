/*
 * WebView tab for dialogs. Each constructor runs the superclass constructor, then the same setup,
 * which turns off the wide viewport, zoom and long clicks.
 */
package cn.brivovia.gamemanager.biz.base.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/**
 * 关闭缩放和长按的WebView。
 */
public class DialogWebView extends BrowserTab {

    public DialogWebView(Context context) {
        super(context);
        configureWebView();
    }

    public DialogWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureWebView();
    }

    public DialogWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureWebView();
    }

    private void configureWebView() {
        WebSettings webSettings = this.getSettings();
        // With wide viewport off, the layout width follows the view's own width rather than a
        // page's viewport meta tag.
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        setLongClickable(false);
        setOnLongClickListener(null);
    }
}
