/*
 * Routes page console output to the app logger, answers JavaScript prompt() calls with the JSON
 * result of the native bridge, and shows alert() text as an app toast instead of a dialog.
 * getInstance hands out one lazily created instance.
 */
package cn.brivovia.gamemanager.biz.base.browser;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.logging.Logger;

public class AppWebChromeClient extends WebChromeClient {

    private static AppWebChromeClient instance;

    public static AppWebChromeClient getInstance() {
        if (null == instance) {
            instance = new AppWebChromeClient();
        }
        return instance;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.logConsole(consoleMessage);
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // prompt() serves as the JS-to-native channel: the prompt message goes to the bridge, and
        // its result becomes the value prompt() returns in the page.
        result.confirm(JSBridgeCaller.callNativeJson(view, message));
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        BrivoViaClientApplication.instance().showAnimationsToast(message, null, 0, 0);
        // Confirming releases the page's waiting alert() call, and returning true stops the
        // WebView from showing its own dialog.
        result.confirm();
        return true;
    }
}
