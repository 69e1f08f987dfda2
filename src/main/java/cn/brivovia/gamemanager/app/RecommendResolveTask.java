/*
 * Parses the "list" JSON array from the bundle and records when the response arrived. It keeps
 * only entries whose gpkg package ApkParser reports with install state 1. The kept list is saved
 * to preferences only when it holds at least 4 entries. recommendFinished is set afterwards, even
 * after a JSONException, which is the same flag RecommendTimeoutTask sets on timeout.
 */
package cn.brivovia.gamemanager.app;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.spacemanager.ApkParser;
import cn.brivovia.gamemanager.module.logging.Logger;

class RecommendResolveTask implements Runnable {
    final BrivoViaClientApplication app;
    final Bundle bundle;

    RecommendResolveTask(BrivoViaClientApplication app, Bundle bundle) {
        this.app = app;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        Logger.debug("start resolveing recommend data");

        String jsonData = bundle.getString("list");
        JSONArray jsonArray = null;
        try {
            if (jsonData != null) {
                // The receive time is saved before parsing, so it is recorded even when the JSON
                // turns out to be malformed.
                final long now = System.currentTimeMillis();
                BrivoViaClientApplication.instance().getPreferences()
                    .edit().putLong("recommend_response_received_time", now).commit();
                jsonArray = new JSONArray(jsonData);
            }
            if (jsonArray != null) {
                Logger.debug(jsonArray.toString());
                JSONArray resolveList = new JSONArray();
                // The size is checked before each entry is added, so the list can reach 9 entries:
                // with 8 kept, 8 <= 8 still lets a ninth in.
                for (int j = 0; j < jsonArray.length() && resolveList.length() <= 8; j++) {

                    Logger.debug("recommend>>>jsonObject>>" + jsonArray.getJSONObject(j).toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    if (jsonObject != null && jsonObject.has("gpkg")
                        && jsonObject.getJSONObject("gpkg").has("packageName")) {
                        // An entry whose gpkg lacks versionCode throws JSONException, which ends
                        // the whole loop and skips the save below.
                        final int installState = ApkParser.getInstallState(
                            app.getPackageManager(),
                            jsonObject.getJSONObject("gpkg").getString("packageName"),
                            jsonObject.getJSONObject("gpkg").getInt("versionCode"));
                        if (installState == 1) {
                            resolveList.put(jsonObject);
                        }
                    }
                }
                // With fewer than 4 installable entries, whatever list was stored before stays in
                // preferences.
                if(resolveList.length() >= 4) {
                    app.getPreferences()
                        .edit().putString("recommend_jsonarray_data", resolveList.toString()).commit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        app.recommendFinished = true;
        Logger.debug("finish resolveing recommend data");
    }
}
