/*
 * Sends the followed games to a web page through the JS bridge callback. The run method reads
 * every interested game from the DAO it gets from ServiceLocator, keeps those with a real game id,
 * and sends each one as a gameId and packageName pair. The callbackId comes from the args given to
 * the constructor.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.InterestedGameDao;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取关注的游戏信息
 */
final class GetFollowAppsRunnable implements Runnable {
    final JSONObject args;
    final WebView webView;

    GetFollowAppsRunnable(JSONObject args, WebView webView) {
        this.args = args;
        this.webView = webView;
    }

    /**
     * Any exception inside the try, such as a missing callbackId, turns the reply into a failure
     * that carries the exception message. callbackId and jArray keep whatever they held at that
     * point, which may be null.
     */
    @Override
    public void run() {
        BrivoViaClientApplication.instance();
        InterestedGameDao interestedGameDao = (InterestedGameDao) ServiceLocator.get(InterestedGameDao.class);
        List<InterestedGame> list = interestedGameDao.getInterestedGames();
        String callbackId = null;
        String errorMsg = "";
        boolean success = true;
        JSONArray jArray = null;
        try {
            Logger.debug("into getFollowApps");
            callbackId = this.args.getString("callbackId");
            jArray = new JSONArray();
            for (InterestedGame interestedGame : list) {
                // A gameId of -1 is skipped, so an entry stored with that id never reaches the
                // page.
                if (-1 != interestedGame.gameId) {
                    Logger.debug("gameId : " + interestedGame.gameId);
                    JSONObject gameInfo = new JSONObject();
                    gameInfo.put("gameId", interestedGame.gameId);
                    gameInfo.put("packageName", interestedGame.packageName);
                    jArray.put(gameInfo);
                }
            }
        } catch (Exception e) {
            errorMsg = e.getMessage();
            success = false;
            e.printStackTrace();
        }

        // The web view passed in must be a BrowserTab, or this cast throws.
        BrivoViaClientJSBridge.callbackJS((BrowserTab)webView, callbackId, success, errorMsg, jArray);
    }
}
