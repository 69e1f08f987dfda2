/*
 * Bridges a web page's unsubscribe-gift call to a network request and returns the outcome to the
 * page. requestUnsubscribe reads callbackId and giftInfo.sceneId. It builds a request with the
 * sceneId and the value from BusinessUtil.getImei, and runs it via the application's request
 * manager with this object as listener. Only request type 4201 moves from either callback into
 * handleResult. handleResult parses the data string, gets the reply from
 * BrivoViaClientJSBridge.handleUnsubscriResult, notifies gift changes and calls back through
 * callbackId. Fields set in requestUnsubscribe are read by handleResult, so it has to be called
 * first.
 */
package cn.brivovia.gamemanager.api.bridge.gift;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeGiftHandler implements cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener {

    private BrowserTab browserTab;

    private JSONObject requestParams;

    private JSONObject responseJson;

    private boolean success;

    private String errorMessage;

    private String callbackId;

    public UnsubscribeGiftHandler(BrowserTab browserTab) {
        this.browserTab = browserTab;
    }

    /**
     * Stores params and callbackId for handleResult, then sends the request; a JSONException stops
     * it before the request is sent.
     */
    public void requestUnsubscribe(JSONObject params) {

        try {

            // Built before parsing, so the page gets an object even when giftInfo is missing.
            responseJson = new JSONObject();
            requestParams = params;

            // callbackId stays null when the page sends none, and both answer paths pass it along.
            if (params.has("callbackId")) {
                callbackId = params.getString("callbackId");
            }

            JSONObject giftInfo = params.getJSONObject("giftInfo");
            // Missing giftInfo or sceneId throws here. Example: {"callbackId":"c3","giftInfo":{}}
            // answers "c3" with success false and {}.
            responseJson.put("sceneId", giftInfo.getString("sceneId"));

            String sceneId = giftInfo.getString("sceneId");
            final Context context = BrivoViaClientApplication.instance().getApplicationContext();
            String imei = BusinessUtil.getImei(context);
            // A null value is replaced with the empty string.
            if (imei == null) {
                imei = "";
            }

            Request request = RequestFactory.createScenesRequest(sceneId, imei);
            BrivoViaClientApplication.instance().getRequestManager().execute(request, this);

        } catch (JSONException e) {
            // The page is answered directly so it receives the parse message set here.
            success = false;
            errorMessage = e.getMessage();
            e.printStackTrace();
            // 参数解析失败时同样回调页面
            BrivoViaClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, responseJson);
        }
    }


    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        int code = -1;
        switch (request.getRequestType()) {
            // Type 4201 alone is handled, with code 200; other types are ignored and the page is
            // not answered.
            case 4201:
                code = 200;
                handleResult(resultData, code);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
        switch (request.getRequestType()) {
            // Error results for type 4201 take the same path, with errorType passed as the code.
            case 4201:
                handleResult(resultData, errorType);
                break;
            default:
                break;
        }
    }

    private void handleResult(Bundle resultData, int code) {

        JSONObject result = null;

        try {

            // A null bundle or empty data string sets success false with a fixed network-failure
            // message.
            if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {
                JSONObject data = new JSONObject(resultData.getString("data"));
                if (data != null) {

                    // A null return leads to callbackJS with the sceneId-only responseJson.
                    result = BrivoViaClientJSBridge.handleUnsubscriResult(responseJson, requestParams, data);
                }

            } else {
                success = false;
                errorMessage = "网络连接失败,请确认后重试";
                result = null;
            }

            // Runs even for a null result; if it throws, the already-set result is still sent with
            // callbackWithJson.
            BrivoViaClientJSBridge.notifyGiftChange(result);

        } catch (Exception e) {
            success = false;
            errorMessage = e.getMessage();
            e.printStackTrace();
        }

        if (result != null) {
            JSBridgeCaller.callbackWithJson(browserTab, callbackId, result);
        } else {
            BrivoViaClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, responseJson);
        }

    }

}
