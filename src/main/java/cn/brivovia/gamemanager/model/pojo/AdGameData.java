/*
 * Turns an ad-slot JSON response into AdGameData items and exposes them as parcelable objects,
 * stat lists and download items. parseList walks the "list" array and hands each entry's "game",
 * "gpkg" and "adm" objects to fillGameData. fillGameData copies the raw fields first, then
 * rebuilds them into the nested gameInfo JSON, binds the ad stat data and finally builds a
 * DownloadRecord. fileSize is a running total shared by fillFields and putDataPackages, so the
 * record built last sees the APK size plus every data package. toStatDataList and toGameItems then
 * convert parsed lists for reporting and for display.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGameData implements Parcelable {

    public String summary;

    public int gifting;

    public boolean hasActivationCode;

    /**
     * Wrapper holding a single "gameInfo" key; fillGameData nests the key, base and pkg objects
     * under it, and toGameItems reads them back from there.
     */
    public JSONObject gameInfo = new JSONObject();

    /**
     * 服务器地址
     */
    public String serverUrl;

    /**
     * 游戏运营状态
     */
    public String operationStatus;

    /**
     * 游戏说明
     */
    public String instruction;

    public String description;

    public String gameName;

    public String shortName;

    public String category;

    public int gameType;

    public String logoUrl;

    /**
     * Set by buildDownloadRecord at the end of fillGameData; stays null for objects made only with
     * the bare constructor.
     */
    public DownloadRecord downloadRecord;

    /**
     * Created in the constructor so fillFields can set statData.gameId before any ad data is
     * bound.
     */
    public AdStatData statData;

    public String downloadUrl;

    /**
     * Running sum: the APK size from "gpkg" plus every data package size added later by
     * putDataPackages.
     */
    public long fileSize;

    public String packageName;

    public String versionName;

    public int versionCode;

    public int pkgId;

    public int gameId;

    public int oldGameId;

    public String channelId;

    public int playType; // 游戏开平类型

    public boolean isDefaultChannel;

    public static final Parcelable.Creator<AdGameData> CREATOR = new AdGameDataCreator();

    public AdGameData() {
        statData = new AdStatData();
    }

    /**
     * Returns null, not an empty list, when "adpId" is missing or "list" is absent or empty.
     * Entries that are not objects or lack "game" are skipped, so the result can be shorter than
     * the array. Every item gets the root-level "summary" and the same adpId.
     */
    public static List<AdGameData> parseList(JSONObject root) {
        // -1 marks a missing ad slot id and ends parsing early.
        int adpId = JsonUtils.optInt(root, "adpId", -1);
        if (adpId == -1) {
            return null;
        }
        JSONArray gameListField = JsonUtils.optJSONArray(root, "list");
        int count = gameListField == null ? 0 : gameListField.length();
        if (count == 0) {
            return null;
        }
        List<AdGameData> gameDataList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            JSONObject objectField = JsonUtils.optJSONObjectAt(gameListField, i);
            if (objectField == null) {
                continue;
            }
            JSONObject gameObject = JsonUtils.optJSONObject(objectField, "game");
            if (gameObject == null) {
                continue;
            }
            JSONObject gameObjectPack = JsonUtils.optJSONObject(objectField, "gpkg");
            JSONObject gameObjectAdm = JsonUtils.optJSONObject(objectField, "adm");
            AdGameData data = new AdGameData();
            data.summary = JsonUtils.optString(root, "summary");

            fillGameData(data, gameObject, gameObjectPack, gameObjectAdm, adpId);

            gameDataList.add(data);
        }
        return gameDataList;
    }

    /**
     * The steps run in a fixed order: fields must be filled before the put helpers read them, and
     * putDataPackages must run after putApkInfo and before buildDownloadRecord. Example: an APK of
     * 100 bytes with data packages of 20 and 30 gives apk.fileSize 100 in the JSON, but
     * data.fileSize and record.fileSize 150.
     */
    protected static AdGameData fillGameData(AdGameData data, JSONObject gameObject, JSONObject gameObjectPack, JSONObject gameObjectAdm, int adpId) {
        JSONObject gameInfoObject = new JSONObject();
        JSONObject gpkgInfoObject = new JSONObject();

        fillFields(data, gameObject, gameObjectPack);

        putKeyInfo(gameInfoObject, data);
        putBaseInfo(gameInfoObject, data);
        putApkInfo(gpkgInfoObject, data);
        putDataPackages(gpkgInfoObject, gameObjectPack, data);
        JsonUtils.put(gameInfoObject, "pkg", gpkgInfoObject);
        JsonUtils.put(data.gameInfo, "gameInfo", gameInfoObject);

        bindStatData(gameObjectAdm, data, adpId);

        buildDownloadRecord(data);

        return data;
    }

    protected static void fillFields(AdGameData data, JSONObject gameObject, JSONObject gameObjectPack) {
        data.gifting = JsonUtils.optInt(gameObject, "gifting", 0);
        data.hasActivationCode = JsonUtils.optBoolean(gameObject, "hasActiCode");
        data.playType = JsonUtils.optInt(gameObject, "downtype", -1);

        data.serverUrl = JsonUtils.optString(gameObject, "svrUrl");
        data.operationStatus = JsonUtils.optString(gameObject, "operationStatus");
        data.instruction = JsonUtils.optString(gameObject, "instruction");

        // The game id is stored on statData first and copied to gameId; bindStatData may later
        // overwrite statData.gameId from the ad object, so the two can differ.
        data.statData.gameId = JsonUtils.optInt(gameObject, "id", -1);
        data.gameId = data.statData.gameId;
        data.gameName = JsonUtils.optString(gameObject, "name");
        data.category = JsonUtils.optString(gameObject, "category");
        // "issimple" true maps to gameType 0, false or absent to 1; putBaseInfo turns it back into
        // isSimple with gameType == 0.
        data.gameType = JsonUtils.optBoolean(gameObject, "issimple") ? 0 : 1;
        data.logoUrl = JsonUtils.optString(gameObject, "logourl");
        data.shortName = JsonUtils.optString(gameObject, "shortName");

        // gameId is passed as the fallback for a missing "oldId".
        data.oldGameId = JsonUtils.optInt(gameObject, "oldId", data.gameId);

        // Without a "gpkg" object the package fields stay null or 0 and fileSize stays 0.
        if (gameObjectPack != null) {
            data.downloadUrl = JsonUtils.optString(gameObjectPack, "downUrl");
            data.pkgId = JsonUtils.optInt(gameObjectPack, "id", -1);
            // Added rather than assigned, so the data package sizes summed later accumulate on top
            // of this value.
            data.fileSize += JsonUtils.optLong(gameObjectPack, "fileSize");
            data.packageName = JsonUtils.optString(gameObjectPack, "packageName");
            data.versionName = JsonUtils.optString(gameObjectPack, "versionName");
            data.versionCode = JsonUtils.optInt(gameObjectPack, "orgVersionCode", 0);
            data.isDefaultChannel = JsonUtils.optBoolean(gameObjectPack, "isDefaultCh");
            data.channelId = JsonUtils.optString(gameObjectPack, "chId");
        }
    }

    protected static void putKeyInfo(JSONObject gameInfoObject, AdGameData data) {
        JSONObject keyObject = new JSONObject();
        JsonUtils.put(keyObject, "gameId", data.gameId);
        JsonUtils.put(keyObject, "pkgName", data.packageName);
        JsonUtils.put(keyObject, "versionCode", data.versionCode);
        JsonUtils.put(gameInfoObject, "key", keyObject);
    }

    protected static void putBaseInfo(JSONObject gameInfoObject, AdGameData data) {
        JSONObject baseObject = new JSONObject();
        JsonUtils.put(baseObject, "gameId", data.gameId);
        JsonUtils.put(baseObject, "gameName", data.gameName);
        JsonUtils.put(baseObject, "shortName", data.shortName);
        JsonUtils.put(baseObject, "gameIcon", data.logoUrl);
        JsonUtils.put(baseObject, "isSimple", data.gameType == 0);
        JsonUtils.put(baseObject, "category", data.category);
        JsonUtils.put(baseObject, "playType", data.playType);
        JsonUtils.put(baseObject, "serverUrl", data.serverUrl);
        JsonUtils.put(baseObject, "oldGameId", data.oldGameId);
        JsonUtils.put(gameInfoObject, "base", baseObject);
    }

    protected static void putApkInfo(JSONObject gpkgInfoObject, AdGameData data) {
        JSONObject apkObject = new JSONObject();
        JsonUtils.put(apkObject, "pkgId", data.pkgId);
        JsonUtils.put(apkObject, "pkgName", data.packageName);
        JsonUtils.put(apkObject, "downloadUrl", data.downloadUrl);
        JsonUtils.put(apkObject, "fileSize", data.fileSize);
        JsonUtils.put(apkObject, "versionCode", data.versionCode);
        JsonUtils.put(apkObject, "versionName", data.versionName);
        JsonUtils.put(apkObject, "chId", data.channelId);
        JsonUtils.put(apkObject, "isDefaultCh", data.isDefaultChannel);
        JsonUtils.put(gpkgInfoObject, "apk", apkObject);
    }

    /**
     * The "data" array is put on the pkg object before the loop fills it, so the key is written
     * even when there are no data packages. Non-object elements are skipped, and each kept
     * package's size is also added to data.fileSize.
     */
    protected static void putDataPackages(JSONObject gpkgInfoObject, JSONObject gameObjectPack, AdGameData data) {
        JSONObject dataObject;
        JSONArray dataPackagesField = JsonUtils.optJSONArray(gameObjectPack, "dataPkgsField");
        int dataPkgCount = dataPackagesField == null ? 0 : dataPackagesField.length();
        JSONArray packageListObject = new JSONArray();
        JsonUtils.put(gpkgInfoObject, "data", packageListObject);
        for (int i = 0; i < dataPkgCount; i++) {
            JSONObject objectField = JsonUtils.optJSONObjectAt(dataPackagesField, i);
            if (objectField != null) {
                dataObject = new JSONObject();
                // A missing package id is written as 0, unlike the APK's -1 default.
                JsonUtils.put(dataObject, "pkgId", JsonUtils.optInt(objectField, "id", 0));
                JsonUtils.put(dataObject, "downloadUrl", JsonUtils.optString(objectField, "downUrl"));
                JsonUtils.put(dataObject, "extractPath", JsonUtils.optString(objectField, "datapkgInstallPath"));
                JsonUtils.put(dataObject, "fileSize", JsonUtils.optLong(objectField, "fileSize"));

                packageListObject.put(dataObject);

                data.fileSize += JsonUtils.optLong(objectField, "fileSize");
            }
        }
    }

    /**
     * Runs only when "adm" exists: adpId is set first, then parseFields sets admId, gameId and the
     * other ad fields. Without it statData keeps the game id from fillFields and adpId stays 0.
     */
    protected static void bindStatData(JSONObject gameObjectAdm, AdGameData data, int adpId) {
        if (gameObjectAdm != null) {
            data.statData.adpId = adpId;
            AdStatData.parseFields(data.statData, gameObjectAdm);
        }
    }

    /**
     * Mutates each item's statData in place, setting category and pageName, and returns those same
     * AdStatData objects; returns null for a null or empty list.
     */
    public static List toStatDataList(String pageName, List<AdGameData> list, String category) {
        int count = list == null ? 0 : list.size();
        if (count == 0) {
            return null;
        }
        List targetList = new ArrayList(count);
        for (AdGameData gameData : list) {
            gameData.statData.category = category;
            gameData.statData.pageName = pageName;
            targetList.add(gameData.statData);
        }
        return targetList;
    }

    /**
     * Returns null for a null or empty list. Each DownloadItem wraps the item's record, carries
     * the whole gameInfo wrapper as stat params, uses gifting as rank and takes its index from the
     * play type the bridge derives from the "base" and "pkg" objects.
     */
    public static List toGameItems(List<AdGameData> list) {
        int count = list == null ? 0 : list.size();
        if (count == 0) {
            return null;
        }
        List targetList = new ArrayList(count);
        DownloadItem item;
        for (AdGameData gameData : list) {
            item = new DownloadItem(gameData.downloadRecord);
            item.statParams = gameData.gameInfo;
            item.rank = gameData.gifting;

            JSONObject gameInfo = JsonUtils.optJSONObject(gameData.gameInfo, "gameInfo");
            item.index = BrivoViaClientJSBridge.getPlayType(JsonUtils.optJSONObject(gameInfo, "base"),
                    gameInfo.has("pkg") ? JsonUtils.optJSONObject(gameInfo, "pkg") : null);
            // expanded reflects whether the record's game id is registered as interested.
            item.expanded =
                    InterestedGameManager.getInstance().isInterested(item.record.gameId);

            Logger.debug("wowowowowo>>>>" + gameData.gameName + "," + item.index + "," + gameInfo);

            targetList.add(item);
        }
        return targetList;
    }

    // 构造下载记录
    protected static void buildDownloadRecord(AdGameData data) {
        // Copies identity, version, URL and size fields; fileSize is already the total including
        // data packages because this runs last in fillGameData. The remaining fields are fixed:
        // startTime 0, priority -1, progress 100, not cancelled.
        DownloadRecord record = new DownloadRecord();
        record.gameName = data.gameName;
        record.gameId = data.gameId;

        record.oldGameId = data.oldGameId;
        record.packageName = data.packageName;
        record.versionName = data.versionName;
        record.versionCode = data.versionCode;

        record.downloadUrl = data.downloadUrl;
        record.logoUrl = data.logoUrl;
        record.gameType = data.gameType;
        record.category = data.category;
        record.fileSize = data.fileSize;
        record.startTime = 0L;
        record.priority = -1;
        record.progress = 100;
        record.cancelled = false;

        data.downloadRecord = record;
    }

    /**
     * Null-safe: returns null when data or its statData is null.
     */
    public static String getAdWord(AdGameData data) {
        return data != null && data.statData != null ? data.statData.adWord : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values go out in a fixed order and type sequence that the reading side must consume
        // identically; gameInfo travels as its JSON string and statData is nested as a parcelable.
        dest.writeString(this.summary);
        dest.writeInt(this.gifting);
        dest.writeString(this.serverUrl);
        dest.writeString(this.instruction);
        dest.writeString(this.operationStatus);
        dest.writeString(this.description);
        dest.writeString(this.gameName);
        dest.writeString(this.shortName);
        dest.writeString(this.category);
        dest.writeInt(this.gameType);
        dest.writeString(this.logoUrl);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.fileSize);
        dest.writeString(this.packageName);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeInt(this.pkgId);
        dest.writeInt(this.gameId);
        dest.writeInt(this.oldGameId);
        dest.writeString(channelId);
        dest.writeInt(this.playType);
        dest.writeString(gameInfo.toString());
        dest.writeParcelable(this.statData, flags);
    }
}
