/*
 * Requests a scene gift for a web page and returns the result through the JS bridge.
 * requestSceneGift stores the params and callbackId, records the sceneId in responseJson and
 * starts a scene request with this object as the listener. When request type 3801 finishes or
 * fails, handleResult turns the response data into the gift result through BrivoViaClientJSBridge,
 * announces the gift change and calls the page back.
 */
package cn.brivovia.gamemanager.api.bridge.gift;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景礼包
 */
public class SceneGiftHandler implements RequestListener {

    private String callbackId;
    /**
     * Kept so that handleResult can combine the response with the original request parameters.
     */
    private JSONObject requestParams;
    private boolean success;
    private String errorMessage;

    /**
     * Holds the sceneId and is sent as the reply body whenever no gift result is built.
     */
    private JSONObject responseJson;

    private BrowserTab browserTab;

    public SceneGiftHandler(BrowserTab browserTab) {
        this.browserTab = browserTab;
    }

    public void requestSceneGift(JSONObject params) {
        try {
            responseJson = new JSONObject();
            requestParams = params;
            if (params.has("callbackId")) {
                callbackId = params.getString("callbackId");
            }
            // 数据解析
            JSONObject sceneJson = params.getJSONObject("giftInfo");
            responseJson.put("sceneId", sceneJson.getString("sceneId"));
            String sceneId = sceneJson.getString("sceneId");
            // 拼装请求参数
            BrivoViaClientApplication.instance().getRequestManager().execute(RequestFactory.createSceneRequest(sceneId), this);
        } catch (JSONException e) {
            // A missing giftInfo or sceneId sends a failure reply at once, and no request is sent.
            success = false;
            errorMessage = e.getMessage();
            e.printStackTrace();

            BrivoViaClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, responseJson);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 3801:
                handleResult(resultData, 200);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
        switch (request.getRequestType()) {
            case 3801:
                handleResult(resultData, errorType);
                break;
            default:
                break;
        }
    }

    private void handleResult(Bundle bundleData, int errorCode) {
        JSONObject jsonData = null;
        try {
            // The response body is read from the data key of the bundle. An empty or absent body
            // is reported to the user as a network connection failure.
            if (bundleData != null && !TextUtils.isEmpty(bundleData.getString("data"))) {
                JSONObject temp = new JSONObject(bundleData.getString("data"));
                if(temp != null){
                    jsonData = BrivoViaClientJSBridge.handledredgeGiftResult(responseJson, requestParams, temp);
                }

            } else {
                success = false;
                errorMessage = "网络连接失败,请确认后重试";
            }

            // notifyGiftChange is called even when no gift result was built; in that case it
            // receives null.
            BrivoViaClientJSBridge.notifyGiftChange(jsonData);
        } catch (Exception e) {
            success = false;
            errorMessage = e.getMessage();
            e.printStackTrace();
        }

        // A built result is sent back as it is. Otherwise the page gets the stored success flag,
        // the error message and responseJson.
        if (jsonData != null) {
            JSBridgeCaller.callbackWithJson(browserTab, callbackId, jsonData);
        } else {
            BrivoViaClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, responseJson);
        }
    }
}
