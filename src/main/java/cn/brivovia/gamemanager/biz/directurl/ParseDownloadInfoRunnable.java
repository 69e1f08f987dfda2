/*
 * Turns the raw game-info response string into a game-info object and passes it to the task to
 * start the download. Any parse failure just prints the error.
 */
package cn.brivovia.gamemanager.biz.directurl;

import cn.brivovia.gamemanager.api.bridge.gift.GameInfoBuilder;
import cn.brivovia.gamemanager.module.logging.Logger;

import org.json.JSONObject;

class ParseDownloadInfoRunnable implements Runnable {
    ParseDownloadInfoRunnable(DownloadTask downloadtask, String s) {
        task = downloadtask;

        info = s;
    }

    @Override
    public void run() {
        try {
            JSONObject infoJson = null;
            // A null string or the literal "{}" is treated as no data.
            infoJson = info == null || info.equals("{}") ? null : new JSONObject(info);
            // From here on, info names this local JSONObject, which shadows the string field.
            JSONObject info = null;
            if (infoJson != null) {
                Logger.debug(infoJson.toString());
                // Uses only the first data_frag entry of the first column_ary entry. A missing key
                // or empty array throws and is caught below.
                info = GameInfoBuilder.buildGameInfo(infoJson.getJSONArray("column_ary").getJSONObject(0).getJSONArray("data_frag").getJSONObject(0), true);
                Logger.debug(info.toString());
            }
            // Without parsed info, downloadFromInfo is not called, so the progress dialog is left
            // as it is.
            if (info != null) {
                task.downloadFromInfo(info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final String info;

    final DownloadTask task;
}
