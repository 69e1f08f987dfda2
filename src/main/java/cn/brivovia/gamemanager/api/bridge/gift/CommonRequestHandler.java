/*
 * Forwards a generic network request from a web page and relays the raw response back to it.
 * handleRequest reads url, data, page, service, cache and callbackId from the page's JSON and
 * hands the request to the application's request manager, with this object as the listener. When
 * the manager reports back, only request type 3101 is handled. handleResponse then passes the
 * response string to the page through JSBridgeCaller under the stored callbackId.
 */
package cn.brivovia.gamemanager.api.bridge.gift;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.api.RawPostRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用请求
 */
public class CommonRequestHandler implements RequestListener {

    /**
     * Set by handleRequest and read again when the response arrives, so it holds the callback of
     * the most recently started request.
     */
    private String callbackId;

    private BrowserTab browserTab;

    public CommonRequestHandler(BrowserTab browserTab) {
        this.browserTab = browserTab;
    }

    public void handleRequest(JSONObject json) {
        try {
            Logger.debug("Params: " + json.toString());
            // 请求的url
            String urlStr = "";
            // post的数据
            String postDataStr = "{}";
            // page参数
            String pageStr = "{}";
            // 接口标记
            String serviceStr = "";
            // 缓存标记
            int cacheInt = 0;

            // Absent keys keep the defaults above: an empty url and service, "{}" for data and
            // page, and a cache value of 0.
            if (json.has("callbackId")) {
                callbackId = json.getString("callbackId");
            }
            if (json.has("url")) {
                urlStr = json.getString("url");
            }
            if (json.has("data")) {
                postDataStr = json.getString("data");
            }
            if (json.has("page")) {
                pageStr = json.getString("page");
            }
            if (json.has("service")) {
                serviceStr = json.getString("service");
            }
            if (json.has("cache")) {
                cacheInt = json.getInt("cache");
            }

            Request request = RequestFactory.createUrlRequest(urlStr, postDataStr, pageStr, serviceStr, cacheInt);
            BrivoViaClientApplication.instance().getRequestManager().execute(request, this);
        } catch (JSONException e) {
            // If a key is present but has the wrong type, the exception is printed, no request is
            // sent and the page receives no callback.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        Logger.debug("RequestType: " + request.getRequestType());
        switch (request.getRequestType()) {
            case 3101:
                String result = resultData.getString(RawPostRequest.responseKey);
                // A finished request is reported with status 200.
                handleResponse(result, 200);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
        Logger.debug("RequestType: " + request.getRequestType());
        switch (request.getRequestType()) {
            case 3101:
                // On error, errorType becomes the status. It is used as the reply code when the
                // body is empty.
                handleResponse(resultData.getString(RawPostRequest.responseKey), errorType);
                break;
            default:
                break;
        }
    }

    private void handleResponse(String jsonStr, int errorType) {
        Logger.debug("Response: " + jsonStr + " statusCode: " + errorType);
        // An empty body is replaced by an ApiResponse envelope built from the callbackId, an empty
        // object and a message object whose code is the status and whose msg is empty. For
        // example, an error with errorType 3 and no body yields code 3.
        if (TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jo = new JSONObject("{}");
                JSONObject jm = new JSONObject();
                jm.put("code", errorType);
                jm.put("msg", "");
                jsonStr = new ApiResponse(callbackId, jo, jm).getJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("WebView hashcode: " + browserTab.hashCode() + " CallbackId: " + callbackId + " StatusCode: "
                    + errorType + " Response: " + jsonStr);
        }
        JSBridgeCaller.callbackWithString(browserTab, callbackId, jsonStr);
    }
}
