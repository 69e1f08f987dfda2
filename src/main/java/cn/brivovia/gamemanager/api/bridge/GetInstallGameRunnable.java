/*
 * Sends the installed games to a web page through the JS bridge callback, as an array of gameId
 * and packageName objects built from JsonUtils.getInstalledGames. Entries whose game id is -1 are
 * left out. The callbackId is read from the args given to the constructor.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.lib.util.InstalledGameHolder;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取已安装的游戏信息
 */
final class GetInstallGameRunnable implements Runnable {
    final JSONObject args;
    final WebView webView;

    GetInstallGameRunnable(JSONObject args, WebView webView) {
        this.args = args;
        this.webView = webView;
    }

    @Override
    public void run() {
        BrivoViaClientApplication.instance();
        List<InstalledGameHolder> list = JsonUtils.getInstalledGames();
        String callbackId = null;
        String errorMsg = "";
        boolean success = true;
        JSONArray jArray = null;
        try {
            Logger.debug("into getInstallGame");
            callbackId = this.args.getString("callbackId");
            jArray = new JSONArray();
            // If reading callbackId or building an entry throws, the callback reports failure with
            // the exception message. It also passes the array built so far, or null if the failure
            // came before the array was created.
            for (InstalledGameHolder gameHolder : list) {
                if (-1 != gameHolder.gameInfo.gameId) {
                    Logger.debug("gameId : " + gameHolder.gameInfo.gameId);
                    JSONObject gameInfo = new JSONObject();
                    gameInfo.put("gameId", gameHolder.gameInfo.gameId);
                    gameInfo.put("packageName", gameHolder.gameInfo.packageName);
                    jArray.put(gameInfo);
                }
            }
        } catch (Exception e) {
            errorMsg = e.getMessage();
            success = false;
            e.printStackTrace();
        }
        // webView must be a BrowserTab for this cast to succeed.
        BrivoViaClientJSBridge.callbackJS((BrowserTab)webView, callbackId, success, errorMsg, jArray);
    }

}
