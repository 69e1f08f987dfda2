/*
 * Parses an ad-slot JSON response into AdStatItem objects, each wrapping an AdStatData filled by
 * AdStatData.parseFields plus display fields such as image, link and comment count.
 * buildStatDataList and toStatData then stamp a page name and category onto those AdStatData
 * objects in place and hand them back for reporting.
 */
package cn.brivovia.gamemanager.model.pojo;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdStatItem {

    public AdStatData statData = new AdStatData();

    public int statCode;

    public long currTime;

    public String imageUrl;

    public String url;

    public long modifyTime;

    public int commentTotal;

    public String p1;

    /**
     * Returns null when adpId is absent (read as -1) or the "adms" array is missing or empty;
     * items that are not objects are skipped.
     */
    public static List parseList(JSONObject json) {
        List adStatList = null;

        int adpId = JsonUtils.getInt(json, "adpId", -1);
        if (adpId != -1) {
            JSONArray array = JsonUtils.getJSONArray(json, "adms");
            int len = array == null ? 0 : array.length();
            if (len > 0) {
                adStatList = new ArrayList(len);
                for (int i = 0; i < len; i++) {
                    JSONObject item = JsonUtils.getJSONObjectAt(array, i);
                    if (item != null) {
                        AdStatItem stat = new AdStatItem();
                        // currTime is taken from the outer object, not from each entry
                        stat.currTime = JsonUtils.getLong(json, "currTime");
                        stat.statData.adpId = adpId;
                        AdStatData.parseFields(stat.statData, item);
                        // statCode copies the game id that parseFields has just filled in, so this
                        // line must stay after that call.
                        stat.statCode = stat.statData.gameId;
                        stat.imageUrl = JsonUtils.getString(item, "imageUrl");
                        stat.url = JsonUtils.getString(item, "url");
                        stat.modifyTime = JsonUtils.getLong(item, "modifyTime");
                        // A missing commentTotal is stored as -1, keeping it apart from a real
                        // count of zero.
                        stat.commentTotal = JsonUtils.getInt(item, "commentTotal", -1);
                        stat.p1 = JsonUtils.getString(item, "p1");

                        adStatList.add(stat);
                    }
                }
            }
        }

        return adStatList;
    }

    /**
     * Returns null for a null or empty input; otherwise one element per item, each being the
     * item's own AdStatData changed in place.
     */
    public static List buildStatDataList(String pageName, List list, String category) {
        int len = list == null ? 0 : list.size();
        if (len == 0) {
            return null;
        }
        List statDataList = new ArrayList(len);
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            AdStatItem item = (AdStatItem) iter.next();
            item.statData.category = category;
            item.statData.pageName = pageName;
            statDataList.add(item.statData);
        }

        return statDataList;
    }

    /**
     * Accepts either an AdStatItem or an AdGameEntry and returns the very AdStatData object it
     * holds after setting its page name and category; null data, any other type or an entry
     * without stat data gives null.
     */
    public static AdStatData toStatData(String pageName, Object data, String category) {
        AdStatData statData = null;
        if (data != null) {
            if (data instanceof AdStatItem) {
                AdStatItem info = (AdStatItem) data;
                statData = info.statData;
            } else if (data instanceof AdGameEntry) {
                AdGameEntry content = (AdGameEntry) data;
                if (AdGameEntry.hasStatData(content)) {
                    statData = content.gameData.statData;
                }
            }
            if (statData != null) {
                statData.pageName = pageName;
                statData.category = category;
            }
        }
        return statData;
    }

}
