package cn.brivovia.gamemanager.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;

/** A page's tab as the bridge sees it: calls go in through prompt(), callbacks are kept. */
final class Js extends BrowserTab {
    final List<String> scripts = new ArrayList<>();

    Js(Context context) {
        super(context, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
    }

    @Override
    public void loadUrl(String url) {
        scripts.add(url);
        super.loadUrl(url);
    }

    /** The page's JSBridge.callNative('BrivoViaClient', method, args): returns prompt()'s value. */
    String call(String method, String args) {
        String[] out = new String[1];
        JsPromptResult result = new JsPromptResult(r -> out[0] = ((JsPromptResult) r).getStringResult());
        String msg = "{\"clz\":\"BrivoViaClient\",\"method\":\"" + method + "\"" + (args == null ? "" : ",\"args\":" + args) + "}";
        AppWebChromeClient.getInstance().onJsPrompt(this, getUrl(), msg, "", result);
        return out[0];
    }

    /** The first shown view under root with the text, or null. */
    static View find(View root, String text) {
        return find(root, text, false);
    }

    private static View find(View root, String text, boolean exact) {
        String s = root instanceof TextView && root.isShown() ? ((TextView) root).getText().toString() : null;
        if (s != null && (exact ? s.equals(text) : s.startsWith(text))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text, exact);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Clicks the button with the text in the topmost showing dialog that has one. */
    static void clickInDialog(String text) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View b = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text, true) : null;
            if (b != null) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    /** The last JSBridge.onCallback(id, json) script for the callback id, or null. */
    String callback(String id) {
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).startsWith("javascript:JSBridge.onCallback(" + id + ",")) {
                return scripts.get(i);
            }
        }
        return null;
    }
}
