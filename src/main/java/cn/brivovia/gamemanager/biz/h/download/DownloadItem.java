/*
 * Mutable row model for DownloadAdapter that wraps a DownloadRecord and carries display text, a
 * launch flag, statistics parameters and optional ad statistics. The adapter reads these fields
 * and fills infoLine on first bind when it is empty.
 */
package cn.brivovia.gamemanager.biz.h.download;

import android.os.Bundle;

import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

import org.json.JSONObject;

public class DownloadItem {

    public int position;

    public String iconUrl;

    public String title;

    public String subtitle;

    public String infoLine;

    public DownloadRecord record;

    public Bundle extras;

    /**
     * 该应用是否可以启动
     */
    public boolean launchable = false;

    public boolean expanded = false;

    /**
     * 统计参数
     */
    public JSONObject statParams;

    /**
     * Shown directly as the percentage when the record's retryCount is 6.
     */
    public int progress;

    private AdStatData adStatData;

    public boolean selected;

    public int index;

    public int rank;

    public DownloadItem(DownloadRecord record) {
        this.record = record;
    }

    public void setAdStatData(AdStatData data) {
        this.adStatData = data;
    }

    public AdStatData getAdStatData() {
        return this.adStatData;
    }
}
