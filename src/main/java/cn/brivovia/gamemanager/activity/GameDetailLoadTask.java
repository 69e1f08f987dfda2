/*
 * Turns a JSON server response into game info and starts its download, showing a failure toast
 * when the response is null, the literal empty object, or yields no game info.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.api.bridge.gift.GameInfoBuilder;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.download.DownloadTasks;

import org.json.JSONObject;

/**
 * 获取游戏信息任务
 */
class GameDetailLoadTask implements Runnable {

    final String jsonData;
    final MessageBoxActivity activity;

    /**
     * response is the raw body text and may be null.
     */
    GameDetailLoadTask(MessageBoxActivity messageBoxActivity, String response) {
        activity = messageBoxActivity;
        jsonData = response;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = null;
            // A null body or the exact text {} counts as no data: jsonObject stays null, gameInfo
            // stays null, and the toast is shown.
            if (jsonData != null && !jsonData.equals("{}")) {
                jsonObject = new JSONObject(jsonData);
            }
            JSONObject gameInfo = null;
            if (jsonObject != null) {
                // Reads column_ary[0].data_frag[0]. A missing key, an empty array or malformed
                // JSON throws, and the catch below prints it and shows the failure toast.
                gameInfo = GameInfoBuilder.buildGameInfo(jsonObject.getJSONArray("column_ary")
                        .getJSONObject(0).getJSONArray("data_frag")
                        .getJSONObject(0), true);
            }
            // The download is started with null as its first argument and false as its flag; the
            // callback counts a stat on success.
            if (gameInfo != null) { // 开始下载
                DownloadTasks.startTaskWithCallback(null, gameInfo, false, new GameDetailLoadCallback(this));
            } else {
                // Same toast as the exception path, so a null result and a parse error look the
                // same to the user.
                BrivoViaClientApplication.instance().showAnimationsToast("\"谷歌框架\"下载失败", null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrivoViaClientApplication.instance().showAnimationsToast("\"谷歌框架\"下载失败", null, 0, 0);
        }
    }
}
