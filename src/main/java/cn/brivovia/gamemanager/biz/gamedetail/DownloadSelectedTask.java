/*
 * Runs from the recommend dialog's download button on the task executor. It collects every checked
 * game from the dialog's adapter, wraps each game's info JSON under a "gameInfo" key, and starts
 * all the downloads in one call with a DownloadCallback.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import cn.brivovia.gamemanager.api.bridge.gift.GameInfoBuilder;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.download.DownloadTasks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class DownloadSelectedTask implements Runnable {
  final RecommendDialog recommendDialog;

  DownloadSelectedTask(RecommendDialog recommendDialog) {
    this.recommendDialog = recommendDialog;
  }

  @Override
  public void run() {
    try {
      List paramsList = new ArrayList();
      // Indexes the adapter directly because checked flags are a parallel list, so index i of
      // getCheckedStates() belongs to getItem(i).
      for (int i = 0; i < recommendDialog.gameAdapter.getCount(); i++) {
        GameInfoBuilder gameInfoBuilder = (GameInfoBuilder) recommendDialog.gameAdapter
            .getItem(i);
        if ((Boolean) recommendDialog.gameAdapter.getCheckedStates().get(i)) {
          JSONObject params = new JSONObject();
          JsonUtils.put(params, "gameInfo",
              (Object) gameInfoBuilder.getGameInfo().getJson());
          paramsList.add(params);
        }
      }
      // No download call is made when nothing is checked.
      if (paramsList.size() > 0) {
        DownloadTasks.startTasks(paramsList, new DownloadCallback(this));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
