/*
 * Receives the result of the batch download started by DownloadSelectedTask and, on success,
 * reports a click statistic built from a fixed prefix and the game id in the JSON's "base" object.
 * A failure result is ignored.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.module.download.JsonResultListener;
import cn.brivovia.gamemanager.module.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadCallback implements JsonResultListener {
  final DownloadSelectedTask task;

  DownloadCallback(DownloadSelectedTask task) {
    this.task = task;
  }

  @Override
  public void onSuccess(JSONObject json) {
    // If "base" or its gameId is missing, the JSONException is only logged and no statistic is
    // sent.
    try {
      StatReporter
          .getInstance()
          .countStat(
              "btn_down`yjanck`"
                  + json.getJSONObject("base").getInt("gameId") + "`");
    } catch (JSONException e) {
      Logger.exception(e);
    }
  }

  @Override
  public void onFailure(JSONObject json) {
  }

}
