/*
 * Turns an ad-slot JSON response into AdGameEntry objects, each holding game data plus event
 * texts, then converts them into DownloadItem rows for display or AdStatData lists for reporting.
 * parseList fills entries through AdGameData.fillGameData and fillTexts, while buildStatDataList
 * and getDisplayType read the AdStatData attached to each entry's game data. Those stat objects
 * are shared, so stamping a page name and category on them changes the entries themselves.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.text.TextUtils;

import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.lib.util.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGameEntry {

    public AdGameData gameData = new AdGameData();

    public String title;

    public String beginTime;

    public String dimBeginTime;

    public String type;

    /**
     * Returns null when adpId is absent (read as -1) or the "list" array is missing or empty.
     * Items that are not objects or have no "game" object are skipped, so the result can be
     * shorter than the array; gpkg, adm and eventinfo may be null when passed on.
     */
    public static List parseList(JSONObject json) {
        List list = null;
        int adpId = JsonUtils.getInt(json, "adpId", -1);
        if (adpId != -1) {
            JSONArray array = JsonUtils.getJSONArray(json, "list");
            int len = array == null ? 0 : array.length();
            if (len != 0) {
                list = new ArrayList(len);
                for (int i = 0; i < len; i++) {
                    // Reuses the json parameter for the current item; adpId was already read from
                    // the outer object, so nothing later needs the outer one.
                    json = JsonUtils.getJSONObjectAt(array, i);
                    if (json != null) {
                        JSONObject game = JsonUtils.getJSONObject(json, "game");
                        if (game != null) {
                            JSONObject gpkg = JsonUtils.getJSONObject(json, "gpkg");
                            JSONObject adm = JsonUtils.getJSONObject(json, "adm");
                            JSONObject eventinfo = JsonUtils.getJSONObject(json, "eventinfo");
                            AdGameEntry info = new AdGameEntry();
                            AdGameData.fillGameData(info.gameData, game, gpkg, adm, adpId);
                            fillTexts(info, eventinfo);
                            list.add(info);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns null for a null or empty input, otherwise a list of only the entries that carry stat
     * data, which may therefore be empty. Each AdStatData is changed in place with the given
     * category and page name before it is added.
     */
    public static List buildStatDataList(String pageName, List list, String category) {
        int len = list == null ? 0 : list.size();
        if (len == 0) {
            return null;
        }
        List statDataList = new ArrayList(len);
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            AdGameEntry info = (AdGameEntry) iter.next();
            if (hasStatData(info)) {
                info.gameData.statData.category = category;
                info.gameData.statData.pageName = pageName;
                statDataList.add(info.gameData.statData);
            }
        }

        return statDataList;
    }

    public static boolean hasStatData(AdGameEntry info) {
        return info != null && info.gameData != null && info.gameData.statData != null;
    }

    public static DownloadItem toGameInfo(AdGameEntry data, BrivoViaClientApplication context) {
        DownloadItem info = null;
        if (data != null && data.gameData != null) {
            info = new DownloadItem(data.gameData.downloadRecord);
            info.statParams = data.gameData.gameInfo;
            info.subtitle = getDisplayType(data);
            info.iconUrl = data.beginTime;
            info.selected = data.gameData.hasActivationCode;
            info.rank = data.gameData.gifting;
            
            JSONObject gamePkg = JsonUtils.getJSONObject(data.gameData.gameInfo, "gameInfo");
            JSONObject base = JsonUtils.getJSONObject(gamePkg, "base");
            // The "pkg" object is looked up only when that key exists; otherwise getPlayType
            // receives null for it.
            JSONObject pkg = gamePkg.has("pkg") ? JsonUtils.getJSONObject(gamePkg, "pkg") : null;
            info.index = BrivoViaClientJSBridge.getPlayType(base, pkg);
            info.expanded = InterestedGameManager.getInstance().isInterested(info.record.gameId);
        }
        return info;
    }

    /**
     * Keeps one slot per input entry, so a null entry or one without game data yields a null
     * element; returns null for a null or empty input.
     */
    public static List toGameInfoList(List list, BrivoViaClientApplication context) {
        List infoList = null;

        int len = list == null ? 0 : list.size();
        if (len != 0) {
            infoList = new ArrayList(len);
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                AdGameEntry data = (AdGameEntry) iter.next();
                DownloadItem info = toGameInfo(data, context);
                infoList.add(info);
            }
        }

        return infoList;
    }

    protected static AdGameEntry fillTexts(AdGameEntry entry, JSONObject json) {
        if (json != null) {
            entry.title = JsonUtils.getString(json, "title");
            entry.beginTime = JsonUtils.getString(json, "beginTime");
            entry.dimBeginTime = JsonUtils.getString(json, "dimBeginTime");
            entry.type = JsonUtils.getString(json, "type");
        }
        return entry;
    }

    /**
     * Prefers the ad word and falls back to the entry's type: with adWord "" and type "hot" it
     * returns "hot". Returns null when the entry has no stat data.
     */
    public static String getDisplayType(AdGameEntry content) {
        String ret = null;
        if (hasStatData(content)) {
            AdStatData data = content.gameData.statData;
            ret = TextUtils.isEmpty(data.adWord) ? content.type : data.adWord;
        }
        return ret;
    }
}
