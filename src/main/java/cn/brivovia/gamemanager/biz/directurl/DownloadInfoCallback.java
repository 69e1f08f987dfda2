/*
 * Reacts to the result of starting a download. On success it counts a stat event, keyed by the
 * task's source and game id, and shows a toast naming the game. A failure is ignored.
 */
package cn.brivovia.gamemanager.biz.directurl;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.module.download.JsonResultListener;

import org.json.JSONObject;

class DownloadInfoCallback implements JsonResultListener {
    DownloadInfoCallback(DownloadTask downloadtask) {
        task = downloadtask;

    }

    @Override
    public void onSuccess(JSONObject jsonobject) {
        // The key depends on fromRecommend. For example, gameId "123" from a recommendation counts
        // "btn_down`lyq`123`".
        if (task.fromRecommend) {
            StatReporter.getInstance().countStat((new StringBuilder("btn_down`lyq`")).append(task.gameId).append("`").toString());
        } else {
            StatReporter.getInstance().countStat((new StringBuilder("btn_down`wl`")).append(task.gameId).append("`").toString());
        }
        String gameName = null;
        try {
            // A failure anywhere in reading gameInfo.base.gameName is caught and leaves gameName
            // null.
            JSONObject dataBase = jsonobject.has("gameInfo") ? jsonobject.getJSONObject("gameInfo") : null;
            JSONObject base = dataBase.has("base") ? dataBase.getJSONObject("base") : null;
            gameName = base.has("gameName") ? base.getString("gameName") : null;
        } catch (Exception e) {
            e.printStackTrace();
            gameName = null;
        }
        // With no name, the toast shows only the "启动下载" suffix.
        BrivoViaClientApplication.instance().showAnimationsToast((gameName == null ? "" : gameName) + "启动下载", null, 0, 0);
    }

    /**
     * No toast or stat is produced on failure.
     */
    @Override
    public void onFailure(JSONObject jsonobject) {
    }

    final DownloadTask task;
}
