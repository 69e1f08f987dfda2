/*
 * Download-start callback for the fixed game id 504484: success counts a download stat, and
 * failure is ignored.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.module.download.JsonResultListener;

import org.json.JSONObject;

class GameDetailLoadCallback implements JsonResultListener {

    final GameDetailLoadTask parentTask;

    GameDetailLoadCallback(GameDetailLoadTask parentTask) {
        this.parentTask = parentTask;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        StatReporter.getInstance().countStat("btn_down`ggkjdhk`504484`");
    }

    @Override
    public void onFailure(JSONObject jsonObject) {
    }
}
