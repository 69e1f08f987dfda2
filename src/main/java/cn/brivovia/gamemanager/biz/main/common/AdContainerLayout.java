/*
 * Base layout that links ad data to the views showing it and reports ad impressions through its
 * own AdExposureTracker. Callers bind ads to container views. When a layout pass finds the
 * bindings changed, the DataChangedListener is told. getAdverPositions then rebuilds the
 * region-to-ads map and returns the top/bottom pairs of regions that were recorded for the first
 * time. onRegionVisible later looks up ads by that same pair and reports each enabled one as
 * shown. Slide banners keep only the current slide's ad enabled, and onSwitch reports a switched
 * slide only while the panel is marked visible.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdContainerLayout extends LinearLayout implements OnSwitchListener {
    public Context context;
    public LayoutInflater layoutInflater;

    /**
     * Owns every map used here; it is created in initialize with this layout as its container.
     */
    private AdExposureTracker adTracker;

    /**
     * Set only through setPanelVisibility. onSwitch reports impressions only while this is true.
     */
    private boolean panelVisible = false;
    /**
     * Copied from the tracker's dirty flag on each layout pass and reset by getAdverPositions, so
     * it is true while a changed binding has not yet been turned into positions.
     */
    private boolean refreshPending = false;
    private int visibleDelay = 300;

    /**
     * Holds the last state passed to setDataLoadState. Only the values 5 and 3 change behaviour
     * here.
     */
    private int dataLoadState = 0;

    private DataChangedListener dataChangedListener; // 数据内容改变，及时响应

    public AdContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(getContext());

        adTracker = new AdExposureTracker(this);
    }

    /**
     * 绑定Ad列表到指定的视图对象
     *
     * @param adContainer 可以放广告的View对象，比如ListView、BannerView等
     * @param adList      该容器所放的广告列表数据
     */
    public void bindAdList(View adContainer, List adList) {
        // Replaces whatever list was bound to this view before and marks the tracker dirty. A null
        // view is ignored.
        adTracker.bindAdList(adContainer, adList);
    }

    /**
     * 绑定一个Ad到指定的视图对象
     *
     * @param relatedView   可以放广告的View对象，比如ListView、BannerView等
     * @param relatedAdData 该容器所放的广告数据
     */
    public void bindAdData(View relatedView, AdStatData relatedAdData) {
        // Leaves the view bound to exactly one ad; any earlier list for that view is emptied
        // first.
        adTracker.bindAdData(relatedView, relatedAdData);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The dirty flag is cleared right after it is read, so the listener fires once per binding
        // change and not on every layout pass.
        refreshPending = adTracker.isDirty();
        if (refreshPending) {
            adTracker.clearDirty();
            if (null != dataChangedListener) {
                dataChangedListener.onDataChanged();
            }
        }
    }

    /**
     * 设置数据加载的状态
     *
     * @param dataLoadState        加载状态
     * @param setViewVisibleStatus 是否根据状态设置自身的可见性
     */
    public void setDataLoadState(int dataLoadState, boolean setViewVisibleStatus) {
        this.dataLoadState = dataLoadState;
        if (setViewVisibleStatus) {
            // 状态为5时不占View
            setVisibility(dataLoadState == 5 ? GONE : VISIBLE);
        }

        // State 3 drops all bindings, exposures and region flags. reset also marks the tracker
        // dirty, so the next layout pass notifies the listener again.
        if (this.dataLoadState == 3) {
            // 清空已绑定的广告数据及曝光记录
            adTracker.reset();
        }
    }

    public int getDataLoadState() {
        return dataLoadState;
    }

    /**
     * 获取下每个广告的位置信息
     *
     * @return 返回所有广告的位置信息的列表
     */
    public ArrayList getAdverPositions() {
        // Exposures are cleared first so each call rebuilds the region map from current positions.
        // Without this, repeated calls would append the same ads to a region's list again and
        // onRegionVisible would report them more than once.
        adTracker.clearExposures();
        ArrayList adPositionList = new ArrayList();
        // 已跟踪绑定了哪些广告容器
        ConcurrentHashMap adViewMap = adTracker.getAdViewMap();
        for (Iterator it = adViewMap.keySet().iterator(); it.hasNext(); ) {
            View containerView = (View) it.next();
            // A null result means the container was skipped: it has no ads or its child count does
            // not match.
            ArrayList adPostionList = collectAdPositions(containerView);
            if (null != adPostionList && adPostionList.size() > 0) {
                adPositionList.addAll(adPostionList);
            }
        }

        // Positions have now been rebuilt for the binding change seen in onLayout.
        refreshPending = false;
        return adPositionList;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Records this container's ads under region keys built from top/bottom coordinates in the
     * container's parent. It returns an {top, bottom} pair for each key that did not exist before,
     * or null when the view is skipped.
     */
    private ArrayList collectAdPositions(View containerView) {
        int vTop;
        int vBottom;
        int childCount;
        List adList;
        int adListSize;
        ArrayList adPositionList = null;
        ArrayList pendingAdList = new ArrayList();

        adList = adTracker.getAdsForView(containerView);
        adListSize = null == adList ? 0 : adList.size();
        if (0 == adListSize) {
            return adPositionList;
        }
        vTop = containerView.getTop();
        vBottom = containerView.getBottom();
        if (containerView instanceof AbsListView) {
            AbsListView listView = (AbsListView) containerView;
            childCount = listView.getChildCount();
            // List items are matched to ads by visible child index, so the list is skipped when
            // there are fewer ads than visible children.
            if (adListSize < childCount) {
                return adPositionList;
            }
            for (int i = 0; i < childCount; i++) {
                View v = listView.getChildAt(i);
                // Child coordinates are relative to the list, so both edges are offset by the
                // list's own top. Example: list top 100, child top 40 and bottom 160 give region
                // (140, 260).
                int vTopNew = vTop + v.getTop();
                int vBottomNew = vTop + v.getBottom();
                if (!recordExposure(vTopNew, vBottomNew, (AdStatData) adList.get(i))) {
                    pendingAdList.add(new Integer[]{vTopNew, vBottomNew});
                }
            }
        } else if (containerView instanceof SlideBannerView) { // 轮播条广告
            SlideBannerView slideBannerView = (SlideBannerView) containerView;
            childCount = slideBannerView.getDataCount();
            // A banner is handled only when its data count equals the number of bound ads.
            if (adListSize != childCount) {
                return adPositionList;
            }

            // Every ad is disabled except the first, so only the slide on screen counts until
            // onSwitch moves the enabled flag.
            for (Object obj : adList) {
                AdStatData adStatData = (AdStatData) obj;
                adStatData.setEnabled(false);
            }
            ((AdStatData) adList.get(0)).setEnabled(true); // 默认第一个轮播点击进行统计

            slideBannerView.setOnSwitchListener(this);
            // The whole banner is one region holding all of its ads.
            if (!recordExposures(vTop, vBottom, adList)) {
                pendingAdList.add(new Integer[]{vTop, vBottom});
            }
        } else {
            // Any other view type counts only when exactly one ad is bound to it.
            if (1 == adListSize) {
                if (!recordExposure(vTop, vBottom, (AdStatData) adList.get(0))) {
                    pendingAdList.add(new Integer[]{vTop, vBottom});
                }
            } else {
                return adPositionList;
            }
        }

        adPositionList = pendingAdList;
        return adPositionList;
    }

    // 记录每个区域中包含的广告的映射
    private boolean recordExposure(int region, int positionKey, AdStatData relatedAdData) {
        return adTracker.recordExposure(region, positionKey, relatedAdData);
    }

    private boolean recordExposures(int region, int positionKey, List relatedAdDataList) {
        return adTracker.recordExposures(region, positionKey, relatedAdDataList);
    }

    public void onRegionVisible(int pid, int top, int bottom) {
        // The two numbers form the same key that collectAdPositions built from a region's top and
        // bottom. A region that was never recorded gives null and nothing is reported.
        List adList = adTracker.getRegionExposures(pid, top);

        if (null != adList) {
            Logger.debug("onRegionVisible:" + this.getClass() + " , " + (null != adList ? adList.size() : 0)
                    + " , positionKey:" + pid + "," + top);
            for (Iterator it = adList.iterator(); it.hasNext(); ) {
                AdStatData adStatData = (AdStatData) it.next();
                // Disabled ads are skipped, so for a banner only the current slide is reported.
                if (adStatData.isEnabled()) {
                    AdStatData.reportStat(adStatData, "ad_show");
                }
            }
        }
    }

    public void onRegionInvisible(int pid, int top, int bottom) {
    }

    /**
     * Region flags live in the tracker and are all cleared when setPanelVisibility(false) is
     * called.
     */
    void setRegionFlag(int pid, int top, boolean flag) {
        adTracker.setRegionFlag(pid, top, flag);
    }

    boolean isRegionFlagged(int pid, int top) {
        return adTracker.isRegionFlagged(pid, top);
    }

    @Override
    public void onSwitch(SlideBannerView bannerView, int selectedIndex) {
        List adList = adTracker.getAdsForView(bannerView);
        int adListSize = null != adList ? adList.size() : 0;
        // An index at or past the list size changes nothing. Example: with 3 ads and index 1, only
        // ad 1 is enabled, and it is reported only while panelVisible is true.
        if (adListSize > selectedIndex) {
            for (int i = 0; i < adListSize; i++) {
                boolean enableFlag = (i == selectedIndex);
                AdStatData adStatData = (AdStatData) adList.get(i);
                adStatData.setEnabled(enableFlag);
                if (panelVisible && enableFlag) {
                    AdStatData.reportStat(adStatData, "ad_show");
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    void setPanelVisibility(boolean visible) {
        this.panelVisible = visible;
        // Hiding the panel clears every region flag, so isRegionFlagged returns false for all
        // regions until they are set again.
        if (!this.panelVisible) {
            adTracker.clearRegionFlags();
        }
    }

    boolean isPanelVisible() {
        return panelVisible;
    }

    public void onItemChanged(int position) {
    }

    public void onItemUnselected(int position) {
    }

    public void setOnDataChangedListener(DataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    public abstract void onAdsLaidOut();

    public void onScrollChanged(int offsetY) {
    }

    public abstract void onDataLoaded();

    public abstract void onItemSelected(int position);

    public abstract void onDataRefresh();
}
