/*
 * Collects the user's stored gifts and returns them to a web page through the JS bridge callback.
 * The run method loads all gifts from GiftDao2 and builds a map from game id to package name out
 * of the installed game list. It then emits one JSON object for each gift whose gameId is not -1,
 * with its validity times, title, summary, code, pickup data and icon. The package name comes from
 * the installed map first and falls back to the one stored with the gift.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.GiftDao2;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.MyGiftInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取礼包信息
 */
final class GetMyGiftInfosRunnable implements Runnable {
    final JSONObject args;
    final WebView webView;

    GetMyGiftInfosRunnable(JSONObject args, WebView webView) {
        this.args = args;
        this.webView = webView;
    }

    @Override
    public void run() {
        BrivoViaClientApplication.instance();
        GiftDao2 giftDao = (GiftDao2) ServiceLocator.get(GiftDao2.class);
        List<MyGiftInfo> list = giftDao.getAllGifts();
        List<InstalledGameInfo> installedGameInfos = BrivoViaClientApplication.instance().getUpgradeAppManager().getInstalledGameList();
        // When two installed games share a gameId, the later one in the list overwrites the
        // earlier one, so its package name is used.
        Map<Integer, String> installedGameInfoMap = new HashMap<Integer, String>();
        for (InstalledGameInfo installedGameInfo : installedGameInfos) {
            installedGameInfoMap.put(installedGameInfo.gameId, installedGameInfo.packageName);
        }
        String callbackId = null;
        String errorMsg = "";
        boolean success = true;
        JSONArray jArray = null;
        try {
            Logger.debug("into getMyGiftInfos");
            callbackId = this.args.getString("callbackId");
            jArray = new JSONArray();
            for (MyGiftInfo myGiftInfo : list) {
                if (-1 != myGiftInfo.gameId) {
                    Logger.debug("gameId : " + myGiftInfo.gameId);
                    JSONObject gameInfo = new JSONObject();
                    gameInfo.put("gameId", myGiftInfo.gameId);
                    // giftId is sent as a string, not as a number.
                    gameInfo.put("giftId", String.valueOf(myGiftInfo.giftId));
                    // Example: a gift for gameId 7 stored with package a.b, while installed game 7
                    // has package a.c, is reported as a.c. If game 7 is not installed, or its
                    // installed name is empty, the page gets a.b.
                    String packageName = installedGameInfoMap.get(myGiftInfo.gameId);
                    if(!TextUtils.isEmpty(packageName)) {
                        gameInfo.put("packageName", packageName);
                    }else {
                        gameInfo.put("packageName", myGiftInfo.packageName);
                    }
                    gameInfo.put("validTimeBegin", myGiftInfo.validTimeBegin);
                    gameInfo.put("validTimeEnd", myGiftInfo.validTimeEnd);
                    gameInfo.put("title", myGiftInfo.title);
                    gameInfo.put("summary", myGiftInfo.summary);
                    gameInfo.put("expired", myGiftInfo.expired);
                    // giftCode is parsed as a JSON object. If it is not valid JSON, the exception
                    // ends the loop and the reply reports failure with the entries added before
                    // it.
                    gameInfo.put("giftCode", new JSONObject(myGiftInfo.giftCode));
                    gameInfo.put("pickupType", myGiftInfo.pickupType);
                    gameInfo.put("isTransfer", myGiftInfo.isTransfer);
                    gameInfo.put("codePairs", myGiftInfo.giftProperties);
                    gameInfo.put("iconUrl", myGiftInfo.iconUrl);
                    jArray.put(gameInfo);
                    // The whole array is logged after each entry, so the output grows with every
                    // gift.
                    Logger.debug("data : " + jArray);
                }
            }
        } catch (Exception e) {
            errorMsg = e.getMessage();
            success = false;
            e.printStackTrace();
        }

        BrivoViaClientJSBridge.callbackJS((BrowserTab)webView, callbackId, success, errorMsg, jArray);
    }
}
