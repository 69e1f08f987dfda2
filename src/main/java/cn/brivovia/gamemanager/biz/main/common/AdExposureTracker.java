/*
 * Holds the ad state for one AdContainerLayout: the ad list bound to each view, the ads recorded
 * under each region key, and a boolean flag per region key. A region key joins two ints with an
 * underscore, so recording and lookup must pass the same pair in the same order. Binding and reset
 * set a dirty flag that the layout reads and clears after a layout pass.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.view.View;

import cn.brivovia.gamemanager.model.pojo.AdStatData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class AdExposureTracker {
    /**
     * True after any binding change or reset, until clearDirty is called.
     */
    private boolean dirty;
    private ConcurrentHashMap adViewMap; // 容器对应绑定的广告数据列表
    private ConcurrentHashMap exposureMap; // 区域key对应的广告数据列表
    private ConcurrentHashMap regionFlagMap; // 区域key对应的标记

    final AdContainerLayout container;

    public AdExposureTracker(AdContainerLayout container) {
        this.container = container;
        this.adViewMap = new ConcurrentHashMap();
        this.exposureMap = new ConcurrentHashMap();
        this.regionFlagMap = new ConcurrentHashMap();
    }

    public void bindAdList(View relatedView, List relatedAdDataList) {
        if (null != relatedView) {
            adViewMap.put(relatedView, relatedAdDataList);
            dirty = true;
        }
    }

    public void bindAdData(View relatedView, AdStatData relatedAdData) {
        if (null != relatedView) {
            // If the view was bound through bindAdList, the caller's own list is cleared and
            // reused here.
            List adList = (List) adViewMap.get(relatedView);
            if (null == adList) {
                adList = new ArrayList();
                adViewMap.put(relatedView, adList);
            } else {
                adList.clear();
            }

            adList.add(relatedAdData);
            dirty = true;
        }
    }

    /**
     * Creates the region's list on first use. Example: (140, 260) becomes key "140_260"; the first
     * call returns false and a second call returns true, appending the ad again.
     */
    public boolean recordExposure(int region, int positionKey, AdStatData relatedAdData) {
        String regionKey = regionKey(region, positionKey);
        List exposureAdList = (List) exposureMap.get(regionKey);
        boolean exists = true;
        if (null == exposureAdList) {
            exists = false;
            exposureAdList = new ArrayList();
            exposureMap.put(regionKey, exposureAdList);
        }
        exposureAdList.add(relatedAdData);
        return exists;
    }

    public boolean recordExposures(int region, int positionKey, List relatedAdDataList) {
        String regionKey = regionKey(region, positionKey);
        List exposureAdList = (List) exposureMap.get(regionKey);
        boolean exists = true;
        if (null == exposureAdList) {
            exists = false;
            exposureAdList = new ArrayList();
            exposureMap.put(regionKey, exposureAdList);
        }

        // Adds all the ads to one region, as used for a banner.
        exposureAdList.addAll(relatedAdDataList);

        return exists;
    }

    public List getRegionExposures(int pid, int top) {
        String regionKey = regionKey(pid, top);
        return (List) exposureMap.get(regionKey);
    }

    public ConcurrentHashMap getAdViewMap() {
        return adViewMap;
    }

    public List getAdsForView(View relatedView) {
        return (List) adViewMap.get(relatedView);
    }

    public void setRegionFlag(int pid, int top, boolean flag) {
        String regionKey = regionKey(pid, top);
        regionFlagMap.put(regionKey, flag);
    }

    public boolean isRegionFlagged(int pid, int top) {
        String regionKey = regionKey(pid, top);
        Boolean regionFlag = (Boolean) regionFlagMap.get(regionKey);
        // A region that was never flagged reads as false.
        return regionFlag == null ? false : regionFlag.booleanValue();
    }

    public void reset() {
        adViewMap.clear();
        clearExposures();
        clearRegionFlags();
        // Marked dirty so the next layout pass tells the listener that the bindings were emptied.
        dirty = true;
    }

    public void clearExposures() {
        exposureMap.clear();
    }

    public void clearRegionFlags() {
        regionFlagMap.clear();
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * Example: 140 and 260 give "140_260"; the underscore keeps (1, 23) and (12, 3) apart.
     */
    public String regionKey(int region, int positionKey) {
        return region + "_" + positionKey;
    }

    public boolean isDirty() {
        return dirty;
    }
}
