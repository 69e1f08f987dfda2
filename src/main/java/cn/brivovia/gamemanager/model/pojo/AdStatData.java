/*
 * Holds the ad-side tracking fields for one game entry. parseFields fills them from an "adm" JSON
 * object, and reportStat sends them, together with the category assigned by
 * AdGameData.toStatDataList, to StatBuilder.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.lib.util.JsonUtils;

import org.json.JSONObject;

public class AdStatData implements Parcelable {
    public int adpId;
    public int admId;
    /**
     * Stays 0 until parseFields runs, which uses -1 for a missing "gameId".
     */
    public int gameId = 0;
    public String adWord;
    public String pageName;
    public String admType;
    public String imageUrl;
    public String url;
    public long modifyTime;
    public String category;

    public static final Parcelable.Creator<AdStatData> CREATOR = new AdStatDataCreator();

    private boolean enabled = true;

    public AdStatData() {
    }

    /**
     * Optional keys are checked with has(), so a missing admType, imageUrl or url becomes null and
     * a missing modifyTime becomes 0.
     */
    public static void parseFields(AdStatData statData, JSONObject admObject) {
        statData.admId = JsonUtils.optInt(admObject, "admId", -1);
        statData.gameId = JsonUtils.optInt(admObject, "gameId", -1);
        statData.adWord = JsonUtils.optString(admObject, "adWord");
        statData.admType = admObject.has("admType") ? JsonUtils.optString(admObject, "admType") : null;
        statData.imageUrl = admObject.has("imageUrl") ? JsonUtils.optString(admObject, "imageUrl") : null;
        statData.url = admObject.has("url") ? JsonUtils.optString(admObject, "url") : null;
        statData.modifyTime = admObject.has("modifyTime") ? JsonUtils.optLong(admObject, "modifyTime") : 0L;
    }

    /**
     * Does nothing for null. A gameId of 0 is reported as an empty string, but -1 from parseFields
     * is sent as "-1"; admId and adpId are sent as decimal strings.
     */
    public static void reportStat(AdStatData statData, String actionId) {
        if (statData != null) {
            String gameId = statData.gameId == 0 ? "" : String.valueOf(statData.gameId);
            StatBuilder.reportWithAd(null, actionId, statData.category, gameId, null, String.valueOf(statData.admId), String.valueOf(statData.adpId));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reading side must consume these values in this exact order and type sequence.
        dest.writeInt(this.adpId);
        dest.writeInt(this.admId);
        dest.writeInt(this.gameId);
        dest.writeString(this.adWord);
        dest.writeString(this.pageName);
        dest.writeString(this.admType);
        dest.writeString(this.imageUrl);
        dest.writeString(this.url);
        dest.writeLong(this.modifyTime);
    }
}
