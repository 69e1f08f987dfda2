/*
 * Bridges a web page's get-gift call to a network request and sends the outcome back to the page.
 * requestGift reads callbackId and giftInfo.sceneId from the page's JSON. It builds a scene-detail
 * request with the value from BusinessUtil.getImei and gives it to the application's request
 * manager, with this object as listener. The listener callbacks pass only request type 4101 to
 * handleResult. handleResult parses the bundle's data string, lets BrivoViaClientJSBridge build
 * the reply and notify gift changes, then answers through callbackId. handleResult reads fields
 * that requestGift sets, so requestGift must run first on each instance.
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

public class GetGiftHandler implements cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener {

    private BrowserTab browserTab;

    private JSONObject requestParams;

    private JSONObject responseJson;

    private boolean success;

    private String errorMessage;

    private String callbackId;

    public GetGiftHandler(BrowserTab browserTab) {
        this.browserTab = browserTab;
    }

    /**
     * Parses params, keeps them for the result handler and sends the request. A JSONException
     * stops before sending, sets success and errorMessage and answers the page through callbackId.
     */
    public void requestGift(JSONObject params) {

        try {

            // Created before any parsing, so the catch block has an object to send; it only gains
            // sceneId once giftInfo parses.
            responseJson = new JSONObject();
            requestParams = params;

            // Without the key, callbackId stays null and is still passed to both callback paths.
            if (params.has("callbackId")) {
                callbackId = params.getString("callbackId");
            }

            JSONObject giftInfo = params.getJSONObject("giftInfo");
            // A missing giftInfo or sceneId throws here, before anything is sent. Example:
            // {"callbackId":"cb1","giftInfo":{}} ends in callbackJS(tab, "cb1", false, message,
            // {}).
            responseJson.put("sceneId", giftInfo.getString("sceneId"));

            String sceneId = giftInfo.getString("sceneId");
            final Context context = BrivoViaClientApplication.instance().getApplicationContext();
            String imei = BusinessUtil.getImei(context);
            // A null value is replaced with the empty string before it goes into the request.
            if (imei == null) {
                imei = "";
            }

            Request request = RequestFactory.createSceneDetailRequest(sceneId, imei);
            // The outcome is reported to this object through onRequestFinished or onRequestError.
            BrivoViaClientApplication.instance().getRequestManager().execute(request, this);

        } catch (JSONException e) {
            success = false;
            errorMessage = e.getMessage();
            e.printStackTrace();
            BrivoViaClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, responseJson);
        }
    }


    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Only request type 4101 reaches handleResult, with code 200; any other type is dropped
        // without answering the page.
        int code = -1;
        switch (request.getRequestType()) {
            case 4101:
                code = 200;
                handleResult(resultData, code);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
        // Errors for type 4101 take the same handleResult path, with errorType passed as the code.
        switch (request.getRequestType()) {
            case 4101:
                handleResult(resultData, errorType);
                break;
            default:
                break;
        }
    }

    private void handleResult(Bundle resultData, int code) {

        JSONObject result = null;

        try {

            // A null bundle or an empty data string takes the else branch: success false and a
            // fixed network-failure message.
            if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {

                JSONObject data = new JSONObject(resultData.getString("data"));
                if (data != null) {

                    // If this returns null, the page gets callbackJS with the current success,
                    // errorMessage and responseJson, which still holds sceneId.
                    result = BrivoViaClientJSBridge.handleGetGiftResult(responseJson, requestParams, data);
                }
            } else {
                success = false;
                errorMessage = "网络连接失败,请确认后重试";
                result = null;
            }

            // Runs even when result is null. If it throws, result is already set, so the page
            // still gets callbackWithJson.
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
