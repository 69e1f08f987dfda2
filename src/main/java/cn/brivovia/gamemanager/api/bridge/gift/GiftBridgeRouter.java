/*
 * Entry points that route each gift-related page call to its own handler. Each method casts the
 * WebView to BrowserTab, creates a new handler for that tab and passes the JSON on. Because every
 * call gets a fresh handler, the per-request fields of one call cannot be overwritten by another.
 */
package cn.brivovia.gamemanager.api.bridge.gift;

import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;

import org.json.JSONObject;

public class GiftBridgeRouter {

    public static void dispatchDredgeGift(WebView webView, JSONObject json) {
        // The cast throws ClassCastException when the WebView is not a BrowserTab; the same holds
        // for every method here.
        SceneGiftHandler jsHandler = new SceneGiftHandler((BrowserTab) webView);
        jsHandler.requestSceneGift(json);
    }

    public static void dispatchDataApi(WebView webView, JSONObject json) {
        CommonRequestHandler jsHandler = new CommonRequestHandler((BrowserTab) webView);
        jsHandler.handleRequest(json);
    }

    public static void dispatchRegisterGift(WebView webView, JSONObject json) {
        RegisterGiftHandler jsHandler = new RegisterGiftHandler((BrowserTab) webView);
        jsHandler.requestRegisterGift(json);
    }

    public static void dispatchSubscribeGift(WebView webView, JSONObject json) {
        SubscribeGiftHandler jsHandler = new SubscribeGiftHandler((BrowserTab) webView);
        jsHandler.requestSubscribe(json);
    }

    public static void dispatchGetGift(WebView webView, JSONObject json) {
        GetGiftHandler jsHandler = new GetGiftHandler((BrowserTab) webView);
        jsHandler.requestGift(json);
    }

    public static void dispatchUnsubscribeGift(WebView webView, JSONObject json) {
        UnsubscribeGiftHandler jsHandler = new UnsubscribeGiftHandler((BrowserTab) webView);
        jsHandler.requestUnsubscribe(json);
    }
}
